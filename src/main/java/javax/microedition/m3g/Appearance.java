/*
 * Groups the rendering state for a mesh: a layer, references to compositing, polygon, material and
 * fog objects, and an indexed list of textures. The loading constructor reads the layer byte and
 * object indices from a binary stream, turning each positive index into an already-loaded object
 * through resolveObject; an index of zero leaves that slot null. Textures live in a growable
 * vector that setTexture pads with nulls, and getTexture returns null for indices past its end.
 */
package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class Appearance extends Object3D {

	final static int MAX_RENDERING_LAYER = 63;
	final static int MIN_RENDERING_LAYER = -63;

	int mLayer;
	CompositingMode mCompositingMode;
	PolygonMode mPolygonMode;
	Material mMaterial;
	Fog mFog;
	Vector<Texture2D> mTextures;

	public Appearance() {
		mLayer = 0;
		mCompositingMode = null;
		mPolygonMode = null;
		mMaterial = null;
		mFog = null;
		mLayer = 0;
		mTextures = null;
	}

	Appearance(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
		super(bis, dataLength, objects);
		int i, objID;
		// readByte is signed, so the stored layer can be negative; values outside -63..63 are
		// rejected below.
		mLayer = bis.readByte();

		if(mLayer < MIN_RENDERING_LAYER || mLayer > MAX_RENDERING_LAYER)
			throw new IOException("Loading Appearance Layer error.");

		mCompositingMode = null;
		mPolygonMode = null;
		mMaterial = null;
		mFog = null;
		mTextures = null;
		objID = bis.readInt();
		if(objID > 0)
			mCompositingMode = (CompositingMode)resolveObject(objects, objID);

		objID = bis.readInt();
		if(objID > 0)
			mFog = (Fog)resolveObject(objects, objID);

		objID = bis.readInt();
		if(objID > 0)
			mPolygonMode = (PolygonMode)resolveObject(objects, objID);

		objID = bis.readInt();
		if(objID > 0)
			mMaterial = (Material)resolveObject(objects, objID);

		int texturesCnt;
		texturesCnt = bis.readInt();
		int dataCnt;
		// Expected minimum length is one layer byte, four object indices and the texture count (1
		// + 16 + 4 = 21), plus four bytes per texture index; two textures need 29 bytes.
		dataCnt = texturesCnt * 4 + 21;
		if(dataCnt > dataLength)
			throw new IOException("Loading Appearance error");

		// With a zero or negative count no vector is created and mTextures stays null.
		if(texturesCnt > 0) {
			mTextures = new Vector<>(texturesCnt);
			for(i = 0; i < texturesCnt; i++) {
				objID = bis.readInt();
				mTextures.add((Texture2D)resolveObject(objects, objID));
			}

		}
	}

	public CompositingMode getCompositingMode() {
		return mCompositingMode;
	}

	public Fog getFog() {
		return mFog;
	}

	public int getLayer() {
		return mLayer;
	}

	public Material getMaterial() {
		return mMaterial;
	}

	public PolygonMode getPolygonMode() {
		return mPolygonMode;
	}

	public Texture2D getTexture(int index) throws java.lang.IndexOutOfBoundsException {
		if(index < 0)
			throw new IndexOutOfBoundsException("Appearance getTexture: illegal index.");
		else
			return ((mTextures != null && index < mTextures.size())? mTextures.elementAt(index) : null);
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		mCompositingMode = compositingMode;
	}

	public void setFog(Fog fog) {
		mFog = fog;
	}

	public void setLayer(int layer) throws java.lang.IndexOutOfBoundsException {
		if(layer < MIN_RENDERING_LAYER || layer > MAX_RENDERING_LAYER)
			throw new IndexOutOfBoundsException("Appearance: illegal layer to set.");
		else
			mLayer = layer;
	}

	public void setMaterial(Material material) {
		mMaterial = material;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		mPolygonMode = polygonMode;
	}

	public void setTexture(int index, Texture2D texture) throws java.lang.IndexOutOfBoundsException {
		if(index < 0)
			throw new IndexOutOfBoundsException("Appearance setTexture: illegal index.");
		else {
			if(mTextures == null)
				mTextures = new Vector<>(index + 1);
			// Pads with nulls up to the requested index, so setTexture(3, t) on an empty list
			// creates four slots with slots 0 to 2 null.
			if(mTextures.size() <= index) {
				int size = mTextures.size();
				for(int i = size; i <= index; i++ )
					mTextures.add(null);
			}
			mTextures.setElementAt(texture, index);
		}
	}
}
