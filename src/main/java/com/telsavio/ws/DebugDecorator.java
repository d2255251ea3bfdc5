/*
 * Wraps another command and, after each live execute, writes the wrapped command's "_response"
 * body to a new file named from the current time in milliseconds plus .log; all other calls go
 * straight through.
 */
package com.telsavio.ws;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.carspotter.cache.CacheService;

public class DebugDecorator implements WSCommand {
    private WSCommand decoratedCommand;
    private CacheService cacheService;

    /**
     * Leaves the wrapped command null until init sets one, and every call needs it.
     */
    @Inject
    public DebugDecorator(Provider<Context> context) {
        this.cacheService = new CacheService(context.get());
    }

    public void init(WSCommand decoratedCommand) {
        this.decoratedCommand = decoratedCommand;
    }


    /**
     * Ready to use at once, unlike the injected constructor.
     */
    public DebugDecorator(Context context, WSCommand decoratedCommand) {
        this.decoratedCommand = decoratedCommand;
        this.cacheService = new CacheService(context);
    }

    public void setParameter(String key, Object value) {
        decoratedCommand.setParameter(key, value);
    }

    /**
     * The body is written whenever the wrapped command exposes one, whatever result it returned;
     * execute(String) replays write nothing.
     */
    public boolean execute() {
        boolean result = decoratedCommand.execute();
        String payload = (String) decoratedCommand.getResult("_response");
        if (payload != null) {
            cacheService.saveInRoot(payload, String.format("%d.log",
                    System.currentTimeMillis()));
        }
        return result;
    }

    public boolean execute(String resultString) {
        return decoratedCommand.execute(resultString);
    }

    @Override
    public String status() {
        return decoratedCommand.status();
    }

    public Object getResult(String key) {
        return decoratedCommand.getResult(key);
    }

}
