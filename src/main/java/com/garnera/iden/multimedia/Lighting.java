/*
 * Provides setLighting with an empty body, so calls have no effect.
 */
package com.garnera.iden.multimedia;

public class Lighting {

    public static void setLighting(int light, int state) {
    }
    
};
