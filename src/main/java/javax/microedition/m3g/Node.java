package javax.microedition.m3g;

import com.lannonia.utils.BinaryInputStream;

import java.io.IOException;
import java.util.Vector;

public abstract class Node extends Transformable {
    public static final int NONE = 144;
    public static final int ORIGIN = 145;
    public static final int X_AXIS = 146;
    public static final int Y_AXIS = 147;
    public static final int Z_AXIS = 148;
    
    Node mParent;
    boolean mEnableRendering;
    boolean mEnablePicking;
    float mAlphaFactor;
    int mScope;
    int mZTarget;
    int mYTarget;
    Node mZReference;
    Node mYReference;
    
    public Node() {
        resetValue();
    }
    
    Node(BinaryInputStream bis, int dataLength, Vector<Object3D> objects) throws IOException {
        super(bis, dataLength, objects);

        mEnableRendering = bis.readBoolean();
        mEnablePicking = bis.readBoolean();
        mAlphaFactor = bis.readUnsignedByte() / 255f;
        mScope = bis.readInt();
        boolean hasAlignment = bis.readBoolean();
        
        int dataCnt = 8; // 'rendering enable' + 'pick enable' + 'alpha factor' + 'scope' + 'hasAlignment'

        if (hasAlignment) {
            mZTarget = bis.readUnsignedByte();
            mYTarget = bis.readUnsignedByte();
            int objID = bis.readInt(); // get ID of z object if need
            if (objID > 0) // if Z reference exists
                mZReference = (Node) resolveObject(objects, objID);
            objID = bis.readInt(); // get ID of y object if need
            if (objID > 0) // if Y reference exists
                mYReference = (Node) resolveObject(objects, objID);
        
            dataCnt += 2/*'zTarget' + 'yTarget'*/ + 8/*'zReference' + 'yReference'*/;
        } else {
            mZTarget = NONE;
            mYTarget = NONE;
        }
        
        // check input data correctness
        if (dataCnt > dataLength) {
            throw new IOException("Loading Transformable error");
        }
    }

    void resetValue() {
        mEnableRendering = true;
        mEnablePicking = true;
        mAlphaFactor = 1.0f;
        mScope = 0xffffffff;
        mZTarget = NONE;
        mYTarget = NONE;
        mZReference = null;
        mYReference = null;
        mParent = null;
    }
    
    /**
     * Sets the alignment target for both the z and y axis to ORIGIN,
     * and references for both axes to the specified reference node.
     * 
     * @params references  A reference node used in the alignment,
     *                     or null if no node is used.
     */
    public void align(Node reference)
            throws IllegalArgumentException, IllegalStateException,
            IllegalStateException, ArithmeticException {
        mZTarget = ORIGIN;
        mYTarget = ORIGIN;
        mZReference = reference;
        mYReference = reference;
    }
    
    /**
     * Gets the reference node for the specified axis alignment.
     * 
     * @param axis  The axis for which the reference is needed,
     *              either Y_AXIS or Z_AXIS.
     * @return  The reference node currently used for the given axis
     *          alignment, or null if no node is used.
     * @throws IllegalArgumentException  If the axis parameter is
     *         not a valid.
     */
    public Node getAlignmentReference(int axis) throws IllegalArgumentException {
        Node reference;
        switch (axis) {
        case Z_AXIS:
            reference = mZReference;
            break;
        case Y_AXIS:
            reference = mYReference;
            break;
        default:
            throw new IllegalArgumentException("getAlignmentReference: illegal axis parameter");
        }
        return reference;
    }
    
    /**
     * Gets the alignment target for the specified axis alignment.
     * 
     * @param axis  The axis for which the target is needed,
     *              either Y_AXIS or Z_AXIS.
     * @return  The alignment target specified for the given axis.
     * @throws IllegalArgumentException  If the axis parameter is
     *         not a valid.
     */
    public int getAlignmentTarget(int axis) throws IllegalArgumentException {
        int target;
        switch (axis) {
        case Z_AXIS:
            target = mZTarget;
            break;
        case Y_AXIS:
            target = mYTarget;
            break;
        default:
            throw new IllegalArgumentException("getAlignmentTarget: illegal axis parameter");
        }
        return target;
    }
    
    /**
     * Gets the alpha factor of the node.
     * 
     */
    public float getAlphaFactor() {
        return mAlphaFactor;
    }
    
    /**
     * Gets the parent of the node.
     * 
     */
    public Node getParent(){
        return mParent;
    }
    
    void setParent(Node parent) {
        mParent = parent;
    }
    
    boolean isAncestorOf(Node aNode) {
        Node ancestor = aNode.getParent();
        while (ancestor != null) {
            if (ancestor == this) return true;
            ancestor = ancestor.getParent();
        }
        return false;
    }
    
    /**
     * Gets the rendering scope of the node.
     */
    public int getScope() {
        return mScope;
    }

    /**
     * Retrieves a transformation to this from another node in the same scene graph.
     * 
     * @param target  The node to compute the transformation to. The node
     *                can be this itself, in which case the identity transformation
     *                is returned.
     * @param transform  The object to hold the resulting transformation.
     * @return  true if the transformation is valid, false if there is no
     *          scene graph path from this to target.
     * @throws NullPointerException  If target or transform is null.
     */
    public boolean getTransformTo(Node target, Transform transform)
            throws NullPointerException, ArithmeticException {
        boolean result = true;
        // check arguments
        if (target == null || transform == null) {
            throw new NullPointerException("getTransformTo: null argument");
        }
        Node root = this; 
        Node targetRoot = target;
        // get the root of the node's subsystem
        while(root.getParent() != null) {
            root = root.getParent();
        }
        // get the root of the target's subsystem
        while(targetRoot.getParent() != null) {
            targetRoot = targetRoot.getParent();
        }
        // the nodes must be in the same subsystem
        if (root != targetRoot) {
            result = false;
        } else {
            Transform posture = this.getCompositePosture();
            Transform targetPosture = target.getCompositePosture();
            targetPosture.invert();
            targetPosture.postMultiply(posture);
            transform.set(targetPosture.get());
        }
        return result;
    }
    
    /**
     * Gets the composite transform relative to the tree root node
     * 
     * @return  The composite transform relative to the tree root node
     */
    Transform getCompositePosture() {
        Transform posture = new Transform();
        Transform temp = new Transform();
        Node currentNode = this;
        while (currentNode != null) {
            currentNode.getCompositeTransform(temp);
            temp.postMultiply(posture); // the parent's transform applies after the child's
            posture.set(temp.get());
            currentNode = currentNode.getParent();
        }
        return posture;
    }
    
    /**
     * Returns a boolean indicating whether picking is currently enabled for this node.
     * 
     * @return true if picking is enabled.
     */
    public boolean isPickingEnabled() {
        return mEnablePicking;
    }
    
    /**
     * Returns a boolean indicating whether rendering is currently enabled for this
     * node.
     * 
     * @return true if rendering is enabled.
     */
    public boolean isRenderingEnabled() {
        return mEnableRendering;
    }

    /**
     * Sets the alignment targets and reference nodes for the z and y axes.
     * The reference nodes must differ unless both targets are NONE, and
     * neither reference may be this node.
     * 
     * @params zReference  A reference node used in the alignment.
     * @params zTarget  The target for the z axis, one of
     *                  {NONE, ORIGIN, Z_AXIS}
     * @params yReference  A reference node used in the alignment.
     * @params yTarget  The target for the y axis, one of
     *                  {NONE, ORIGIN, Y_AXIS}
     * @throws IllegalArgumentException  If reference is this node,
     *                                   or if one of the targets is not
     *                                   a valid value, or if both
     *                                   references are equal while a
     *                                   target is not NONE.
     */
    public void setAlignment(Node zReference, int zTarget,
            Node yReference, int yTarget) throws IllegalArgumentException {
        // check arguments
        if (zTarget != Z_AXIS && zTarget != ORIGIN && zTarget != NONE) {
            throw new IllegalArgumentException("setAlignment: illegal zTarget");
        }
        if (yTarget != Y_AXIS && yTarget != ORIGIN && yTarget != NONE) {
            throw new IllegalArgumentException("setAlignment: illegal yTarget");
        }
        if (zReference == yReference && (zTarget != NONE || yTarget != NONE)) {
            throw new IllegalArgumentException("setAlignment: illegal reference nodes");            
        }
        if (zReference == this || yReference == this) {
            throw new IllegalArgumentException("setAlignment: illegal reference nodes");                        
        }
        // set alignment parameters
        mZTarget = zTarget;
        mYTarget = yTarget;
        mZReference = zReference;
        mYReference = yReference;
    }

    /**
     * Sets the alpha factor.
     * @param alphaFactor  The alpha factor. Must be in the range [0,1].
     * @throws IllegalArgumentException  If alphaFactor is outside the range
     *                                   [0,1].
     */
    public void setAlphaFactor(float alphaFactor)
            throws IllegalArgumentException {
        if (alphaFactor < 0 || alphaFactor > 1) {
            throw new IllegalArgumentException("setAlphaFactor: invalid value");
        }
        mAlphaFactor = alphaFactor;
    }

    /**
     * Enables or disables picking of this node.
     * 
     * @param enable
     *            Sets picking on (true) or off (false).
     */
    public void setPickingEnable(boolean enable) {
        mEnablePicking = enable;
    }

    /**
     * Enables or disables rendering of this node.
     * 
     * @param enable
     *            Sets rendering on (true) or off (false).
     */
    public void setRenderingEnable(boolean enable) {
        mEnableRendering = enable;
    }

    /**
     * Sets the rendering scope. By default, all objects belong to all
     * scopes (value -1).
     * 
     * @param scope
     *            The rendering scope for this node.
     */
    public void setScope(int scope) {
        mScope = scope;
    }
    
}
