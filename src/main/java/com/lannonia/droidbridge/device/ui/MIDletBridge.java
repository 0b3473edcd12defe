/*
 * Static registry holding one IDroidEmulator and looking up access objects per GameCanvas and per
 * MIDlet. Both maps hold their keys weakly, so an entry goes away once its key is otherwise
 * unreachable. Lookups for unregistered keys return null, and registering a key again replaces its
 * entry.
 */
package com.lannonia.droidbridge.device.ui;

import com.lannonia.droidbridge.device.interfaces.GameCanvasKeyAccess;
import com.lannonia.droidbridge.device.interfaces.IDroidEmulator;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class MIDletBridge {
    // hold a reference to DroidEmulator
    static IDroidEmulator mDroidEmulator = null;

    static Map<GameCanvas, GameCanvasKeyAccess> gameCanvasAccesses = new WeakHashMap<GameCanvas, GameCanvasKeyAccess>();

    static Map<MIDlet, MIDletAccess> midletAccesses = new WeakHashMap<MIDlet, MIDletAccess>();

    /**
     * getDroidEmulator returns null until this has been called.
     */
    public static void setDroidEmulator(IDroidEmulator droidEmulator) {
        mDroidEmulator = droidEmulator;
    }

    public static IDroidEmulator getDroidEmulator() {
        return mDroidEmulator;
    }

    public static GameCanvasKeyAccess getGameCanvasKeyAccess(GameCanvas gameCanvas) {
        return gameCanvasAccesses.get(gameCanvas);
    }

    public static void registerGameCanvasKeyAccess(GameCanvas gameCanvas, GameCanvasKeyAccess gameCanvasKeyAccess) {
        gameCanvasAccesses.put(gameCanvas, gameCanvasKeyAccess);
    }

    public static MIDletAccess getMIDletAccess(MIDlet midlet) {
        return midletAccesses.get(midlet);
    }

    public static void registerMIDletAccess(MIDlet midlet, MIDletAccess midletAccess) {
        midletAccesses.put(midlet, midletAccess);
    }
}
