/*
 * Both light switches have empty bodies, so calling them changes nothing.
 */
package com.siemens.mp.game;

public class Light {
    public static void setLightOff() {
    }

    public static void setLightOn() {
    }
}
