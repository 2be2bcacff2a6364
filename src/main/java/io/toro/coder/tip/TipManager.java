package io.toro.coder.tip;

import java.util.List;
import java.util.Optional;

/**
 * The store of tips. It posts the event "coder/tips/loaded" once its tips are loaded.
 */
public interface TipManager {

    /**
     * Stays true until the first load attempt ends, whether or not it succeeded.
     */
    boolean isLoading();

    /**
     * @param all all tips when true, else only the unread ones
     */
    List<Tip> getTips(boolean all);

    Optional<Tip> findTip(String tipId);

    boolean isRead(String tipId);

    void setRead(String tipId);
}
