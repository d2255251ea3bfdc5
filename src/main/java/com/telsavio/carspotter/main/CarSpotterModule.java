/*
 * Guice module that CarSpotterApp adds to the injector. It binds three WSCommand implementations,
 * each under its own name, and binds two service interfaces to their implementations.
 */
package com.telsavio.carspotter.main;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.telsavio.carspotter.checkvehicle.impl.VehicleImpl;
import com.telsavio.carspotter.checkvehicle.servicio.VehicleService;
import com.telsavio.carspotter.hpiapi.WScpCheckRequest;
import com.telsavio.carspotter.hpiapi.WScpIdRequest;
import com.telsavio.carspotter.hpiapi.WScpProductId;
import com.telsavio.carspotter.recentchecks.impl.CheckImpl;
import com.telsavio.carspotter.recentchecks.servicio.CheckService;
import com.telsavio.ws.WSCommand;

public class CarSpotterModule extends AbstractModule {

    @Override
    protected void configure() {
        // Injection points must ask for WSCommand with @Named using exactly "product_id",
        // "id_request" or "check_request" to get these classes.
        bind(WSCommand.class).annotatedWith(Names.named("product_id")).to(WScpProductId.class);
        bind(WSCommand.class).annotatedWith(Names.named("id_request")).to(WScpIdRequest.class);
        bind(WSCommand.class).annotatedWith(Names.named("check_request")).to(WScpCheckRequest.class);

        // Unannotated requests for the service interfaces receive these implementations.
        bind(CheckService.class).to(CheckImpl.class);
        bind(VehicleService.class).to(VehicleImpl.class);
    }

}
