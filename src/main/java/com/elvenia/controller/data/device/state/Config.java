package com.elvenia.controller.data.device.state;

import com.elvenia.controller.data.HostModalFunction;

import java.util.List;

/**
 * What the older screens ask about the current model, answered from its function list
 * (function.json): the keys the program's own screens use for the same things.
 */
public class Config {
    public HostModalFunction.FunctionListBean functions;

    public Config(HostModalFunction.FunctionListBean functions) {
        this.functions = functions;
    }

    /** The dryer nozzle can be cleaned (maintenance key cleanDryNozzle). */
    public boolean hasDryNozzle() {
        return hasMaintain("cleanDryNozzle");
    }

    /** The nozzle cleans itself (maintenance key selfClean). */
    public boolean hasAutoCleanNozzle() {
        return hasMaintain("selfClean");
    }

    /** A rear wash tile (rearWash). */
    public boolean hasRearWash() {
        return hasFunction("rearWash");
    }

    /** A front (lady) wash tile (ladyWash). */
    public boolean hasFrontWash() {
        return hasFunction("ladyWash");
    }

    /** The massage switches (command 0x15) apply. */
    public boolean supportsToggle() {
        return functions.getWashFunction() != null && functions.getWashFunction().isMassage();
    }

    /**
     * Fault bytes 2 and 4 are reported too. The program's self check reports them for every
     * model.
     */
    public boolean supportsExtendedErrors() {
        return true;
    }

    public final boolean hasFunction(String key) {
        List<HostModalFunction.FunctionListBean.FunctionBean> list = functions.getFunction();
        if (list != null) {
            for (HostModalFunction.FunctionListBean.FunctionBean bean : list) {
                if (key.equals(bean.getFunction())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasMaintain(String key) {
        List<HostModalFunction.FunctionListBean.MaintainBean> list = functions.getMaintain();
        if (list != null) {
            for (HostModalFunction.FunctionListBean.MaintainBean bean : list) {
                if (key.equals(bean.getFunction())) {
                    return true;
                }
            }
        }
        return false;
    }
}
