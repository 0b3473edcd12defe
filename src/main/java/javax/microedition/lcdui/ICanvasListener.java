/*
 * Callback that hands over a SurfaceHolder once its drawing surface has been created.
 */
package javax.microedition.lcdui;

import android.view.SurfaceHolder;

public interface ICanvasListener
{
	void surfaceCreated(SurfaceHolder holder);
}
