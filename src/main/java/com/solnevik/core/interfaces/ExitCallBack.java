/*
 * Answer to the SDK's exit call: leave the game or keep playing.
 */
package com.solnevik.core.interfaces;

public interface ExitCallBack {
    void onExit();

    void onContinueGame();
}
