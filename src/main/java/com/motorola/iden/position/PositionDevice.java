/*
 * An interface holding one constant, POSITION_OK, whose value is zero.
 */
package com.motorola.iden.position;

/** This interface defines the standard format for accessing position devices.
 * @see PositionConnection
 */
public interface PositionDevice{
	 int POSITION_OK = 0;
}
