package com.lannonia.droidbridge.device.ui;

import com.lannonia.droidbridge.device.interfaces.GameCanvasKeyAccess;
import com.lannonia.droidbridge.device.interfaces.IDroidEmulator;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.game.GameCanvas;

public class MIDletBridge {
    // hold a reference to DroidEmulator
    static IDroidEmulator mDroidEmulator = null;

    static Map<GameCanvas, GameCanvasKeyAccess> gameCanvasAccesses = new WeakHashMap<GameCanvas, GameCanvasKeyAccess>();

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
}
