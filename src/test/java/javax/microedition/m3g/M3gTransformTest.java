/*
 * Checks the matrix side of the m3g package by pushing homogeneous points through Transform
 * objects and comparing the results with hand-worked values. apply transforms a 4-component point
 * in place, and composite first reads a node's scale, orientation and translation into one
 * Transform. The cases cover the order of a Transformable's components, mappings between nodes in
 * a tree, the camera's two projections, pre- and post-rotation, and inversion. Expected values are
 * checked to within a small tolerance because of float rounding.
 */
package javax.microedition.m3g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class M3gTransformTest {

	/**
	 * transform overwrites the array it gets, so the caller's varargs array is the result.
	 */
	static float[] apply(Transform t, float... xyzw) {
		t.transform(xyzw);
		return xyzw;
	}

	static float[] composite(Transformable node, float... xyzw) {
		Transform t = new Transform();
		node.getCompositeTransform(t);
		return apply(t, xyzw);
	}

	@Test
	public void transformableAppliesScaleThenOrientationThenTranslation() {
		Camera node = new Camera();
		node.setTranslation(1, 2, 3);
		// The axis (0,0,2) is not unit length. getOrientation gives it back normalized as (0,0,1).
		node.setOrientation(90, 0, 0, 2);
		node.setScale(2, 2, 2);
		// (1,0,0) scaled by 2 is (2,0,0), turned 90 degrees about z is (0,2,0), and moved by
		// (1,2,3) is (1,4,3).
		assertArrayEquals(new float[] { 1, 4, 3, 1 }, composite(node, 1, 0, 0, 1), 1e-5f);
		float[] angleAxis = new float[4];
		node.getOrientation(angleAxis);
		assertArrayEquals(new float[] { 90, 0, 0, 1 }, angleAxis, 1e-4f);
		node.translate(1, 0, 0);
		node.scale(0.5f, 1, 1);
		// translate adds to the translation, making (2,2,3), and scale multiplies, making (1,2,2),
		// so (1,0,0) becomes (1,0,0), then (0,1,0), then (2,3,3).
		assertArrayEquals(new float[] { 2, 3, 3, 1 }, composite(node, 1, 0, 0, 1), 1e-5f);
		// a null general transform resets it to identity
		Transform general = new Transform();
		general.postTranslate(0, 0, 9);
		node.setTransform(general);
		node.setTransform(null);
		assertArrayEquals(new float[] { 2, 3, 3, 1 }, composite(node, 1, 0, 0, 1), 1e-5f);
	}

	@Test
	public void getTransformToMapsBetweenNestedNodes() {
		Camera root = new Camera(), child = new Camera(), grandchild = new Camera(), other = new Camera();
		child.setParent(root);
		grandchild.setParent(child);
		other.setParent(root);
		root.setTranslation(0, 0, 7);
		child.setTranslation(10, 0, 0);
		child.setOrientation(90, 0, 0, 1);
		grandchild.setTranslation(0, 1, 0);
		other.setTranslation(0, 0, 5);
		Transform t = new Transform();
		// the grandchild's origin sits at (9, 0, 7) in the world, (9, 0, -5) seen from other
		assertTrue(grandchild.getTransformTo(other, t));
		assertArrayEquals(new float[] { 9, 0, -5, 1 }, apply(t, 0, 0, 0, 1), 1e-5f);
		assertTrue(other.getTransformTo(grandchild, t));
		// Other's origin (0,0,12) minus the root and child translations is (-10,0,5). Turned back
		// by -90 degrees that is (0,10,5), and minus the grandchild's (0,1,0) it is (0,9,5).
		assertArrayEquals(new float[] { 0, 9, 5, 1 }, apply(t, 0, 0, 0, 1), 1e-5f);
		// A node in no shared tree has no mapping, so the result is false.
		assertFalse(grandchild.getTransformTo(new Camera(), t));
	}

	@Test
	public void cameraProjectionsMapNearAndFarPlanes() {
		Camera camera = new Camera();
		camera.setPerspective(90, 2, 1, 10);
		Transform t = new Transform();
		assertEquals(Camera.PERSPECTIVE, camera.getProjection(t));
		// With a 90 degree field of view the near plane at z = -1 is 2 high and, at aspect 2, 4
		// wide. Its corner (2,1,-1) maps to (1,1,-1) with w = 1.
		assertArrayEquals(new float[] { 1, 1, -1, 1 }, apply(t, 2, 1, -1, 1), 1e-5f);
		// The result is not divided by w. A point on the far plane comes out with z = w = 10,
		// which is depth 1.
		assertArrayEquals(new float[] { 0, 0, 10, 10 }, apply(t, 0, 0, -10, 1), 1e-5f);
		camera.setParallel(4, 2, 0, 10);
		assertEquals(Camera.PARALLEL, camera.getProjection(t));
		// Height 4 at aspect 2 is 8 wide, so (4,-2) is the lower right corner (1,-1), and the far
		// plane z = -10 maps to 1.
		assertArrayEquals(new float[] { 1, -1, 1, 1 }, apply(t, 4, -2, -10, 1), 1e-5f);
		try {
			camera.setPerspective(180, 1, 1, 10);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void postRotateAppliesFirstAndPreRotateLast() {
		Camera post = new Camera(), pre = new Camera();
		post.setOrientation(90, 0, 0, 1);
		post.postRotate(90, 1, 0, 0);
		pre.setOrientation(90, 0, 0, 1);
		pre.preRotate(90, 1, 0, 0);
		// Post-rotation acts on the point first: (0,1,0) turned about x gives (0,0,1), which z
		// leaves alone. Pre-rotation turns about z first, giving (-1,0,0), which x leaves alone.
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, composite(post, 0, 1, 0, 1), 1e-5f);
		assertArrayEquals(new float[] { -1, 0, 0, 1 }, composite(pre, 0, 1, 0, 1), 1e-5f);
		// no rotation reads back as angle 0; a zero axis is only allowed with angle 0
		float[] angleAxis = new float[4];
		new Camera().getOrientation(angleAxis);
		assertEquals(0, angleAxis[0], 0);
		post.postRotate(0, 0, 0, 0);
		try {
			post.setOrientation(30, 0, 0, 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void invertUndoesAComposedTransform() {
		Transform t = new Transform();
		t.postTranslate(1, -2, 3);
		t.postRotate(30, 1, 2, 3);
		t.postScale(2, 3, 4);
		// (0, 0.6, 0, 0.8) is a unit quaternion, since 0.36 + 0.64 = 1.
		t.postRotateQuat(0, 0.6f, 0, 0.8f);
		Transform inverse = new Transform(t);
		inverse.invert();
		t.postMultiply(inverse);
		float[] m = new float[16];
		t.get(m);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, m, 1e-5f);
		// squaring a transform: translating by 1 twice moves by 2
		Transform step = new Transform();
		step.postTranslate(1, 0, 0);
		// The argument is the transform itself, so the product must come from its old values;
		// reading the changing matrix would not give 2.
		step.postMultiply(step);
		assertArrayEquals(new float[] { 2, 0, 0, 1 }, apply(step, 0, 0, 0, 1), 1e-5f);
		Transform singular = new Transform();
		// A zero scale on y makes the determinant zero, so invert throws ArithmeticException.
		singular.postScale(1, 0, 1);
		try {
			singular.invert();
			fail();
		} catch (ArithmeticException expected) {
		}
	}
}
