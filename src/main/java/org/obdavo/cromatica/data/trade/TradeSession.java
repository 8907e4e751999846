/*
 * Holds one trade between two players. Each side has a five-slot offer container and a one-slot
 * ready container, with suffix 1 belonging to player1 and 2 to player2. Readiness is read from
 * whether a ready slot holds an item.
 */
package org.obdavo.cromatica.data.trade;

import java.util.UUID;

import net.minecraft.world.SimpleContainer;

public class TradeSession {
    public static final int OFFER_SIZE = 5;

    public final UUID player1;
    public final UUID player2;

    public final SimpleContainer offer1 = new SimpleContainer(OFFER_SIZE);
    public final SimpleContainer offer2 = new SimpleContainer(OFFER_SIZE);

    public final SimpleContainer ready1 = new SimpleContainer(1);
    public final SimpleContainer ready2 = new SimpleContainer(1);
    /**
     * Set once and never cleared; TradeManager checks it so completion or cancel runs only once.
     */
    private boolean resolved = false;

    public TradeSession(UUID player1, UUID player2) {
        this.player1 = player1;
        this.player2 = player2;
    }

    public boolean isPlayer1(UUID uuid) {
        return player1.equals(uuid);
    }

    public boolean involves(UUID uuid) {
        return player1.equals(uuid) || player2.equals(uuid);
    }

    /**
     * Returns player1 for any UUID other than player1, including a UUID not in this session.
     */
    public UUID otherPlayer(UUID uuid) {
        return player1.equals(uuid) ? player2 : player1;
    }

    /**
     * Each ready slot must hold a nonempty stack.
     */
    public boolean bothReady() {
        return !ready1.getItem(0).isEmpty() && !ready2.getItem(0).isEmpty();
    }

    public boolean isResolved() {
        return resolved;
    }

    public void markResolved() {
        resolved = true;
    }
}
