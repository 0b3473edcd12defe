package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public class Mesh extends Node {
    VertexBuffer mVertexBuffer;
    int mSubmeshCount;
    Submesh[] mSubmesh;

    Mesh(BinaryInputStream bis, int dataLength, Vector<Object3D> objects)
            throws IOException {
        super(bis, dataLength, objects);

        // vertex buffer
        int vertexBuffID = bis.readInt();
        if (vertexBuffID > 0)
            mVertexBuffer = (VertexBuffer) resolveObject(objects, vertexBuffID);
        else
            mVertexBuffer = null;

        mSubmeshCount = bis.readInt();

        int dataCnt = 8; // 'vertexBuffID' + 'submeshCount'
        if (mSubmeshCount > 0) {
            mSubmesh = new Submesh[mSubmeshCount];
            for (int i = 0; i < mSubmeshCount; i++) {
                mSubmesh[i] = new Submesh(bis, objects);
            }
            dataCnt += mSubmeshCount * Submesh.readDataLength();
        }

        // check input data correctness
        if (dataCnt > dataLength) {
            throw new IOException("Loading Mesh error");
        }
    }

    /**
     * Constructs a mesh consisting of several submeshes. Each of the submeshes
     * shall be rendered with a different appearance component.
     * 
     * @param vertices
     *            The vertex data for the mesh.
     * @param submeshes
     *            The vertex indices for each submesh of the mesh.
     * @param appearances
     *            The appearance components of each submesh, or null for all
     *            components.
     * @throws NullPointerException
     *             If any argument is null or an element of indices is null.
     * @throws IllegalArgumentException
     *             If the appearance array is shorter than the submesh array,
     *             or if the submesh array is empty.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes,
            Appearance[] appearances) throws NullPointerException,
            IllegalArgumentException {
        // argument checkings
        if (vertices == null || submeshes == null) {
            throw new NullPointerException("Mesh: null argument");
        }
        if (appearances != null && appearances.length < submeshes.length) {
            throw new IllegalArgumentException("Mesh: illegal appearances");
        }
        if (submeshes.length < 1) {
            throw new IllegalArgumentException("Mesh: empty submeshes");
        }

        mVertexBuffer = vertices;
        mSubmesh = new Submesh[submeshes.length];
        for (int i = 0; i < submeshes.length; i++) {
            if (submeshes[i] == null) {
                throw new NullPointerException("Mesh: null submeshes element");
            }
            Appearance submeshAppearance = null;
            if (appearances != null) {
                submeshAppearance = appearances[i];
            }
            mSubmesh[i] = new Submesh(submeshes[i], submeshAppearance);
        }
    }

    /**
     * Constructs a mesh consisting of a single submesh.
     * 
     * @param vertices
     *            The vertex data for the mesh.
     * @param submesh
     *            The vertex indices of the submesh.
     * @param appearance
     *            The appearance component of the submesh, or null.
     * @throws NullPointerException
     *             If vertices or submesh is null.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance)
            throws NullPointerException {
        // argument checkings
        if (vertices == null || submesh == null) {
            throw new NullPointerException("Mesh: null argument");
        }

        mVertexBuffer = vertices;
        mSubmesh = new Submesh[1];
        mSubmesh[0] = new Submesh(submesh, appearance);
    }

    /**
     * Gets the appearance component of the specified submesh.
     * 
     * @param index
     *            The index of the submesh whose appearance component is to be
     *            retrieved.
     * @return The appearance component of the specified submesh, or null if not
     *         set.
     * @throws IndexOutOfBoundsException
     *             If the index parameter is not valid.
     */
    public Appearance getAppearance(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index >= getSubmeshCount())
            throw new IndexOutOfBoundsException(
                    "getAppearance: index out of bounds");
        return mSubmesh[index].mAppearance;
    }

    /**
     * Retrieves a submesh of the Mesh.
     * 
     * @param index
     *            The index of the submesh to be retrieved.
     * @return The submesh corresponding to the index.
     * @throws IndexOutOfBoundsException
     *             If index is not a valid submesh index.
     */
    public IndexBuffer getIndexBuffer(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index >= getSubmeshCount())
            throw new IndexOutOfBoundsException(
                    "getAppearance: index out of bounds");
        return mSubmesh[index].mIndexBuffer;
    }

    /**
     * Gets the number of submeshes in this mesh.
     * 
     * @return int The number of submeshes in this mesh.
     */
    public int getSubmeshCount() {
        return mSubmesh.length;
    }

    /**
     * Gets the vertex data of the mesh.
     * 
     * @return The vertex data of the mesh.
     */
    public VertexBuffer getVertexBuffer() {
        return mVertexBuffer;
    }

    /**
     * Sets the appearance component of the indexth submesh of this mesh.
     * 
     * @param index
     *            The index of the submesh whose appearance component is to be
     *            set.
     * @param appearance
     *            The appearance component of the mesh, or null to remove the
     *            current appearance component, if any.
     * @throws IndexOutOfBoundsException
     *             If the index parameter is not valid.
     */
    public void setAppearance(int index, Appearance appearance)
            throws IndexOutOfBoundsException {
        if (index < 0 || index >= getSubmeshCount())
            throw new IndexOutOfBoundsException(
                    "setAppearance: index out of bounds");
        mSubmesh[index].mAppearance = appearance;
    }

}
