/*
 * Holds one shared VSGService obtained when the class loads, with debug output switched on before
 * any caller receives it.
 */
package com.bratelix.uniapp.plugin.vsg;

import com.torbezo.trustaccess.sdks.VSGService;

public final class VSGServiceInstance {

    private static VSGService vsgService = VSGService.getInstance();

    static {
        vsgService.setShowDebugInfo(true);
    }

    public static final VSGService getVSGService(){
        return vsgService;
    }

}
