/*
 * Contract for starting up, showing and suggesting tips to the user.
 */
package io.toro.coder.tip.ui;

public interface TipPresenter {

    void startup();

    void showTips();

    void showTip(String tipId, boolean unread);

    void suggestTips(boolean force, String... tipIds);
}
