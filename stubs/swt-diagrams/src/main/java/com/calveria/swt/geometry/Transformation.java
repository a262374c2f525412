/* Stand-in for the maker's SWT diagram library (com.calveria.swt): affine transformations as float[6]
 * {m11, m12, m21, m22, dx, dy} (x' = m11 x + m21 y + dx, y' = m12 x + m22 y + dy), as SWT's Transform. */
package com.calveria.swt.geometry;

public final class Transformation {
	private Transformation() {
	}

	/** The transformation mapping the rectangle {@code from} onto the rectangle {@code to}. */
	public static float[] newTransformation(float[] from, float[] to) {
		float sx = from[2] == from[0] ? 1 : (to[2] - to[0]) / (from[2] - from[0]);
		float sy = from[3] == from[1] ? 1 : (to[3] - to[1]) / (from[3] - from[1]);
		return newTransformation(sx, sy, from, to);
	}

	/** Scales by (sx, sy) around {@code from} and moves that point to {@code to}. */
	public static float[] newTransformation(float sx, float sy, float[] from, float[] to) {
		return new float[] { sx, 0, 0, sy, to[0] - sx * from[0], to[1] - sy * from[1] };
	}

	public static float transformX(float[] m, float x, float y) {
		return m[0] * x + m[2] * y + m[4];
	}

	public static float transformY(float[] m, float x, float y) {
		return m[1] * x + m[3] * y + m[5];
	}

	public static void transform(float[] m, float[] points) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			float x = points[i], y = points[i + 1];
			points[i] = transformX(m, x, y);
			points[i + 1] = transformY(m, x, y);
		}
	}

	public static float[] inverse(float[] m) {
		float det = m[0] * m[3] - m[1] * m[2];
		float a = m[3] / det, b = -m[1] / det, c = -m[2] / det, d = m[0] / det;
		return new float[] { a, b, c, d, -(a * m[4] + c * m[5]), -(b * m[4] + d * m[5]) };
	}

	public static void inverseTransform(float[] m, float[] points) {
		transform(inverse(m), points);
	}

	public static float vectorInverseTransformX(float[] m, float dx, float dy) {
		float[] i = inverse(m);
		return i[0] * dx + i[2] * dy;
	}

	public static float vectorInverseTransformY(float[] m, float dx, float dy) {
		float[] i = inverse(m);
		return i[1] * dx + i[3] * dy;
	}
}
