/*
 * Connects the module container to a white board controller: every message the container delivers,
 * whatever its sender, is forwarded to the controller, and the public methods pass straight
 * through to it. The controller is built in setContainer, so that call must come before onMessage,
 * destroy or any of the white board methods.
 */
package com.valvirex.android.sharing;

import android.content.Context;
import android.os.Message;

import java.util.logging.Logger;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * handle white board messages
 * <p>
 * pass the messages to the white board controller
 */
public class SharingModule implements Module {

    private static final Logger LOG = Logger.getLogger(SharingModule.class.getSimpleName());

    private ModuleContainer container;
    private WhiteBoardController whiteBoard;
    private Context context;

    public SharingModule(Context context){
        this.context = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.SHARING_MODULE;
    }


    @Override
    public void onMessage(ModuleTag senderTag, Message msg) {
        whiteBoard.dispatchMessage(msg);
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
        // Each call replaces the controller with a new one bound to this container; the previous
        // controller is not destroyed here.
        this.whiteBoard = new WhiteBoardController(context, container);
    }

    @Override
    public void destroy() {
        this.whiteBoard.destroy();
    }

    public void sendWhiteBoardMessage(String text) {
        this.whiteBoard.sendWhiteBoardMessage(text);
    }

    public void enableWhiteBoard(boolean enabled){
        this.whiteBoard.enableWhiteBoard(enabled);
    }

    public void stopWhiteBoard(){
        this.whiteBoard.stopWhiteBoard();
    }

}
