package com.lannonia.droidbridge.device.interfaces;

// marker interface implemented by UI implementation classes
public interface Implementation {

}
