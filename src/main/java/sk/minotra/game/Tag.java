/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package sk.minotra.game;

public abstract interface Tag
{
}
