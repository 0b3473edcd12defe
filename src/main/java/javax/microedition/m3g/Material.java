package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class Material extends Object3D {
    public static final int AMBIENT = 0x00000400;
    public static final int DIFFUSE = 0x00000800;
    public static final int EMISSIVE = 0x00001000;
    public static final int SPECULAR = 0x00002000;
    
    ColorRGBA mAmbientColor;
    ColorRGBA mDiffuseColor;
    ColorRGBA mEmissiveColor;
    ColorRGBA mSpecularColor;
    float mShininess;
    boolean mVertexColorTrackingEnabled;

    Material(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
        super(bis, dataLength, objects);

        mAmbientColor = new ColorRGBA(bis, false);
        mDiffuseColor = new ColorRGBA(bis, true);
        mEmissiveColor = new ColorRGBA(bis, false);
        mSpecularColor = new ColorRGBA(bis, false);
        mShininess = bis.readFloat();
        mVertexColorTrackingEnabled = bis.readBoolean();
        
        // check input data correctness
        if ((mAmbientColor.readDataLength() * 3 + 1) + 4 +
                 mDiffuseColor.readDataLength() > dataLength) {
            throw new IOException("Loading Material error");
        }
    }
    
    /**
     * Constructs a default Material object. The Material object is initialized to following settings:
     * <br>Ambient color: 0x00333333
     * <br>Diffuse color: 0xFFCCCCCC
     * <br>Specular color: 0x00000000
     * <br>Emissive color: 0x00000000
     * <br>Shininess: 15.0
     * <br>Vertex color tracking: disabled
     */
    public Material() {
        mAmbientColor = new ColorRGBA(0x00333333);
        mDiffuseColor = new ColorRGBA(0xFFCCCCCC);
        mEmissiveColor = new ColorRGBA(0x00000000);
        mSpecularColor = new ColorRGBA(0x00000000);
        
        mShininess = 15.0f;
        mVertexColorTrackingEnabled = false;
    }

    /**
     * Gets the color value of the material.
     * 
     * @param target  The target parameter can take one of the four values: AMBIENT, DIFFUSE, SPECULAR, or EMISSIVE.
     * @return  The color value of the material in a packed integer format.
     * @throws IllegalArgumentException  If the target parameter is not valid.
     */
    public int getColor(int target) throws IllegalArgumentException {
        int argb;
        
        switch (target) {
        case AMBIENT:
            argb = mAmbientColor.getARGB();
            break;
        case DIFFUSE:
            argb = mDiffuseColor.getARGB();
            break;
        case SPECULAR:
            argb = mSpecularColor.getARGB();
            break;
        case EMISSIVE:
            argb = mEmissiveColor.getARGB();
            break;
        default:
            throw new IllegalArgumentException(
                    "Material setColor: illegal target");
        }
        return argb;
    }

    /**
     * Gets the shininess of the material.
     * 
     * @return  The shininess value of the material.
     */
    public float getShininess() {
        return mShininess;
    }

    /**
     * Returns a boolean indicating whether vertex color tracking is currently enabled.
     * 
     * @return true if vertex color tracking is enabled.
     */
    public boolean isVertexColorTrackingEnabled() {
        return mVertexColorTrackingEnabled;
    }

    /**
     * Sets the color of the material.
     * <br>Possible targets include:
     * <br>AMBIENT
     * <br>DIFFUSE
     * <br>EMISSIVE
     * <br>SPECULAR
     * 
     * @param target  The target to be modified
     * @param ARGB  Packed color value in the format 0xAARRGGBB.
     * @throws IllegalArgumentException  If the target parameter is not one of the defined values.
     */
    public void setColor(int target, int ARGB)
            throws IllegalArgumentException {
        switch (target) {
        case AMBIENT:
            mAmbientColor.setARGB(ARGB);
            break;
        case DIFFUSE:
            mDiffuseColor.setARGB(ARGB);
            break;
        case SPECULAR:
            mSpecularColor.setARGB(ARGB);
            break;
        case EMISSIVE:
            mEmissiveColor.setARGB(ARGB);
            break;
        default:
            throw new IllegalArgumentException(
                    "Material setColor: illegal target");
        }
    }

    /**
     * Sets the shininess of the material.
     * 
     * @param shininess  The new shininess value. Must be in the range [0,128].
     * @throws IllegalArgumentException  If the shininess parameter is not in the range [0,128].
     */
    public void setShininess(float shininess)
            throws IllegalArgumentException {
        if (shininess < 0.0 || shininess > 128.0)
            throw new IllegalArgumentException(
                    "Material setShininess: illegal argument");
        mShininess = shininess;
    }

    /**
     * Enables or disables vertex color tracking.
     * 
     * @param enable  Turns vertex color tracking on (true) or off (false).
     */
    public void setVertexColorTrackingEnabled(boolean enable) {
        mVertexColorTrackingEnabled = enable;
    }

}
