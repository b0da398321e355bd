/*
 * Draws a page-curl transition in which the bottom-left corner of the current page is folded up to
 * a touch point, showing the next page underneath; orientation 2 curls the bottom-right corner by
 * mirroring the canvas and reflecting the touch x. setTouchPoint finds where the fold line crosses
 * the left and bottom edges, then computeCurve derives the Bézier outlines of the flap, the crease
 * and the cut-off region, plus fold and shadow widths and a reflection matrix, all kept in fields.
 * drawEffect calls setTouchPoint first and then the draw methods, which read those fields: the
 * current page outside the cut-off region, edge shadows, the flap as a mesh textured with the
 * current bitmap, the crease shadow, the next page inside the cut-off region, and a shadow over
 * it. The bitmap setters take the page size from any non-null bitmap they are given.
 */
package zte.lib.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

public class PageTurnEffect {
	protected final float mDensity = 1.0f;

	protected int mHeight = 208;
	protected int mWidth = 204;
	/**
	 * Set by setTouchPoint: radiusY is the distance up the left edge from the bottom-left corner
	 * to the fold line, radius the distance along the bottom edge.
	 */
	public float radiusY;
	public float radius;
	/**
	 * In the y-up frame of computeCurve, slope is the slope of the folded-over bottom edge (fold
	 * point on the bottom edge to the touch) and slopeInv is the slope of the fold line itself,
	 * which is negative.
	 */
	private float slope;
	private float slopeInv;

	/**
	 * These points are first computed in a y-up frame measured from the bottom-left corner, then
	 * every y is converted to screen pixels (y down) before computeCurve returns; the draw methods
	 * expect the screen frame.
	 */
	private float cornerX;
	private float cornerY;
	private float pivotX;
	private float originY;
	private float ctrlMidX;
	private float ctrlMidY;
	private float [] cornerPoints;
	private float [] cornerSamples;
	private Paint bitmapPaint;

	/**
	 * Control points of the quadratic curve along the flap edge that was the page's left edge;
	 * controlX2, controlY2 is where it starts.
	 */
	private float controlX1;
	private float controlY1;
	private float controlX2;
	private float controlY2;
	private float shadowX;
	private float shadowY;
	private Path foldPath;
	private Path leftPath;
	private Path rightPath;
	private float peakX;
	private float startX;
	private float startY;

	private Shader bitmapShader;
	private Paint drawPaint;
	private Paint edgePaint;
	private Paint vertexPaint;
	private Paint strokePaint;
	protected Bitmap currentBitmap;
	protected Bitmap nextBitmap;
	/**
	 * ratioA weights the touch and ratioB the fold points when placing control points; the
	 * defaults 0.2 and 0.8 make the tail and control2 coincide with the touch.
	 */
	private float ratioA = 0.2f;
	private float ratioB = 1.0f - ratioA;

	/**
	 * 165 points as x,y pairs: the touch, control2, 80 samples toward peakX2, peakX2, foldTop, 80
	 * samples from foldTop toward the tail, the tail. vertexPointsB uses the same layout for
	 * texture coordinates.
	 */
	private float [] curveSamplesA;
	private float [] pointsA;
	private float [] pointsB;
	private float [] pointsC;
	private float [] pointsD;
	private float [] pointsE;
	private float [] pointsF;
	private float [] pointsG;
	private float [] pointsH;
	private float [] pointsI;
	private float [] pointsJ;
	private float [] pointsK;
	private float [] pointsL;
	private float [] pointsM;
	private float [] pointsN;
	/**
	 * The array size 330 and the fixed indices 164 to 167, 328 and 329 used below assume exactly
	 * 80 samples per curve.
	 */
	private final int sampleCount = 80;

	/**
	 * Recomputed on every touch by computeFoldWidth and computeShadowWidths; the initial values
	 * only matter before the first setTouchPoint.
	 */
	private int shadowWidth = 100;
	private float shadeFactor = 0.5f;
	private int edgeWidth=30;
	private int foldWidth = 60;
	private int halfFoldWidth = 30;

	private final int  maxSteps = 80;

	private Rect gradientBounds;
	private GradientDrawable backShadowDrawable;
	private final int shadowStartColor = 0x66000000;
	private final int shadowEndColor =  0x66000000;
	/**
	 * 51 << 24 is 0x33000000, black at alpha 51, the start colour of both edge-shadow drawables.
	 */
	private final int shadowMidColor = (51 << 24);
	private final float lowRatio=0.2f;
	/**
	 * In drawEffect onlyNextEnabled is checked before onlyMiddleEnabled, so it wins when both are
	 * set.
	 */
	private boolean shadowEnabled = true;
	private boolean onlyNextEnabled=false;
	private boolean onlyMiddleEnabled = false;
	/**
	 * flipMatrix reflects across the fold line's direction (translation is applied separately);
	 * mirrorMatrix maps x to mWidth - x.
	 */
	private Matrix flipMatrix;
	private Matrix mirrorMatrix;
	private GradientDrawable foldShadowDrawable;

	private GradientDrawable leftShadowDrawable;
	private float [] vertexPointsA;
	private float [] vertexSamples;
	/**
	 * Texture coordinates in the current bitmap, sampled along the left and bottom edges; see
	 * fillVertices.
	 */
	private float [] vertexPointsB;
	private GradientDrawable rightShadowDrawable;
	private float originX;
	private float pivotY;
	private float leftX;
	private float bottomY;

	private float ctrlY;
	private float peakX2;
	private float peakY2;
	private float tipRightX;
	private float tipBottomY;
	private float peakLowX;
	private float peakLowY;
	private float tailY;
	private float tailX;

	private float foldTopX;

	private float foldTopY;
	private float tipX;
	private float tipY;
	private float tipX2;
	private float tipY2;
	private float edgeX;

	private float edgeY;
	private float edgeX2;
	private float edgeY2;
	private float [] matrixValues;

	private float [] mirrorMatrixValues;
	/**
	 * The given size is used by init for the mirror matrix, and is later replaced by the size of
	 * any bitmap passed to a setter.
	 */
	public PageTurnEffect(Context context, int width, int height) {
		this.mHeight = height;
		this.mWidth = width;
		init(context);
	}

	/**
	 * Builds the outline of the corner region cut off by the crease (left edge, crease curves,
	 * bottom edge back to the corner) and draws the current page everywhere except there. The path
	 * is returned so the next page and back shadow can be clipped to the same region.
	 */
	private Path drawCurrentPage(Canvas canvas, Matrix transform) {
		Path path = new Path();
		path.moveTo(startX, startY);
		path.quadTo(peakX, ctrlY, peakX2, peakY2);
		path.lineTo(foldTopX, foldTopY);
		path.quadTo(peakLowX, peakLowY, tipRightX, tipBottomY);
		path.lineTo(leftX, bottomY);

		path.lineTo(startX, startY);
		path.computeBounds(new RectF(), false);
		path.close();
		canvas.save();
		// DIFFERENCE keeps the current page out of the cut-off region, which drawNextPage fills
		// later.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		// In orientation 2 the canvas is already mirrored, so passing the mirror matrix again
		// cancels it and the bitmap appears unmirrored.
		if (transform != null) {
			canvas.drawBitmap(currentBitmap, transform, drawPaint);
		} else {
			canvas.drawBitmap(currentBitmap, 0, 0, drawPaint);
		}
		canvas.restore();
		return path;
	}

	// The fold geometry is derived from the radius fields set by setTouchPoint.
	private void computeCurve(float touchX, float touchY,
			float foldRadiusX, float foldRadiusY, int param) {
		// Keeps ratioA in [0.2, 0.99) and ratioB in (0, 0.8], so the divisions by ratioA, 1 -
		// ratioA, ratioB and 1 - ratioB below stay finite.
		if (ratioA < 0.2f) {
			ratioA = 0.2f;
		} else if (ratioA >= 1.0f){
			ratioA = 0.99f;
		}
		if (ratioB > 0.8f) {
			ratioB = 0.8f;
		} else if (ratioB <= 0){
			ratioB = 0.01f;
		}
		// Switch to y-up: cornerY is the touch height above the bottom edge.
		cornerX = touchX;
		cornerY = mHeight-touchY;
		pivotX = radius;
		originY = radiusY;

		// For a touch x and height h, cornerX - pivotX is (h*h - x*x) / (2x), so slope is negative
		// when h > x and positive when h < x.
		slope = cornerY / (cornerX - pivotX);
		slopeInv = -originY / pivotX;

		// Example with x = 30, h = 40: pivotX 41.67, originY 31.25, slope -3.43, slopeInv -0.75;
		// ctrlMid is 20% of the way from the bottom fold point to the touch, (39.33, 8).
		ctrlMidX = (cornerX*ratioA + pivotX*ratioB);
		ctrlMidY = slope*(ctrlMidX - pivotX);
		// x-intercept of the line through ctrlMid parallel to the fold: 39.33 + 8 / 0.75 = 50 in
		// the example.
		peakLowX = (ctrlMidX - ctrlMidY * (1 / slopeInv));
		peakLowY = 0;

		// Example: 50 / 0.8 - 0.2 * 41.67 = 54.17.
		tipRightX = (peakLowX/(1-ratioA) - ratioA*pivotX);
		tipBottomY = 0;

		// Both (foldTopX, foldTopY) and (peakX2, peakY2) lie on the line of slope slopeInv
		// through (peakLowX, 0). That line is the crease, parallel to the fold line.
		foldTopX = peakLowX + ctrlMidY * (ratioA / slopeInv);
		// Example: foldTopX = 50 + 8 * (0.2 / -0.75) = 47.87 and foldTopY = 1.6.
		foldTopY = slopeInv*(foldTopX - peakLowX);
		// With the default ratioA this is exactly the touch, so tailX = cornerX and tailY =
		// cornerY.
		tailX = pivotX + 0.2f/ratioA*(cornerX-pivotX);
		tailY = (tailX - pivotX) * slope;

		// (controlX1, controlY1) lies on the line from the left fold point (0, originY) to the
		// touch, the folded left edge; in the example it is (6, 33), and x = 30 gives 40, the
		// touch.
		controlX1 = (ratioA*cornerX);
		controlY1 = -1/slope*controlX1 + originY;

		peakX = 0;
		// ctrlY is the crease's y-intercept, 50 * 0.75 = 37.5 in the example.
		ctrlY = - peakLowX * slopeInv;
		// With the default ratioB this is 6 / 0.2 = 30, the touch again.
		controlX2 = controlX1 * (1/(1-ratioB));
		controlY2 = - 1 / slope * controlX2 + originY;

		// Example: 36 / 30 = 1.2 and peakY2 = -0.75 * (1.2 - 50) = 36.6, a point on the crease.
		peakX2 = controlX1 * controlX1 / controlX2;
		peakY2 =  slopeInv * (peakX2 - peakLowX);

		startX = 0;
		// Example: 37.5 + 6.25 * 0.2 / 0.8 = 39.06, on the left edge just above the crease.
		startY = ctrlY + (ctrlY - originY) * (1 - ratioB) / ratioB;
		tipX = peakLowX;
		tipY = 0;

		// With the default ratios tipX2 and edgeY2 are 0, so after the flip both end at the page
		// corner (0, mHeight).
		tipX2  = (tipX * (1-0.2f/ratioA));
		tipY2  = 0;
		edgeX = 0;
		edgeY = ctrlY;
		edgeX2 = 0;
		edgeY2 = edgeY*(1-0.2f/(1-ratioB));

		// Back to screen coordinates: each y measured from the bottom becomes mHeight - y, and
		// points on the bottom edge get mHeight directly.
		cornerY = mHeight - cornerY;

		originX = 0;
		originY = mHeight - originY;
		pivotY = mHeight;
		peakLowY = mHeight;
		tipBottomY = mHeight;

		foldTopY = mHeight - foldTopY;
		ctrlMidY = mHeight - ctrlMidY;
		tailY = mHeight - tailY;
		leftX = 0.0f;
		bottomY = mHeight;
		controlY1 = mHeight - controlY1;
		ctrlY = mHeight - ctrlY;
		controlY2 = mHeight - controlY2;
		peakY2 = mHeight - peakY2;
		startY = mHeight - startY;
		tipY = mHeight - tipY;
		tipY2 = mHeight - tipY2;
		edgeY = mHeight - edgeY;
		edgeY2 = mHeight - edgeY2;
		shadowWidth = (int) (tipRightX - pivotX);
		// computeShadowWidths reads foldWidth, so it must follow computeFoldWidth; computeMatrix
		// reads the screen-frame originY and pivotY set above.
		computeFoldWidth();
		computeShadowWidths();
		computeMatrix();
	}


	/**
	 * Shades the flap along the crease: a one-pixel sliver beside the crease is first painted from
	 * the next page, then a linear gradient is drawn in a frame rotated to the crease and clipped
	 * to the flap outline.
	 */
	private void drawFoldShadow(Canvas canvas) {
		canvas.save();
		float dist = (float) Math.sqrt((peakX2 - foldTopX) * (peakX2 - foldTopX) +(peakY2 - foldTopY) * (peakY2 - foldTopY));
		gradientBounds.set(-10, 0, (int) (0.65f*foldWidth), (int) dist);
		foldShadowDrawable.setBounds(gradientBounds);
		// Sliver one pixel wide to the left of the crease, from peakX2 to foldTop.
		foldPath.reset();
		foldPath.moveTo(peakX2 - 1, peakY2);
		foldPath.lineTo(foldTopX - 1, foldTopY);
		foldPath.lineTo(foldTopX, foldTopY);
		foldPath.lineTo(peakX2, peakY2);
		foldPath.lineTo(peakX2 - 1, peakY2);
		RectF f = new RectF();
		foldPath.computeBounds(f, false);
		foldPath.close();
		canvas.save();
		canvas.clipPath(foldPath);
		canvas.drawBitmap(nextBitmap, 0, 0, drawPaint);
		canvas.restore();
		foldPath.reset();
		foldPath.moveTo(peakX2 - 1, peakY2);
		foldPath.lineTo(foldTopX - 1, foldTopY);
		foldPath.lineTo(foldTopX, foldTopY);

		foldPath.lineTo(foldTopX, foldTopY);
		foldPath.quadTo(ctrlMidX, ctrlMidY, tailX, tailY);
		foldPath.lineTo(cornerX,  cornerY);
		foldPath.lineTo(controlX2, controlY2);
		foldPath.quadTo(controlX1, controlY1, peakX2, peakY2);
		foldPath.lineTo(peakX2 - 1, peakY2);
		RectF r = new RectF();
		foldPath.computeBounds(r, false);
		foldPath.close();
		canvas.save();
		canvas.clipPath(foldPath);
		// Rotating by -(90 + atan(slopeInv)) degrees turns local +y along the crease toward
		// (foldTopX, foldTopY); slopeInv -0.75 gives -53.1 degrees. The rect is the crease's
		// length and spans x from -10 to 0.65 * foldWidth, fading from 0x66 black to clear.
		canvas.translate(peakX2, peakY2);
		double slopeAngle = (float) Math.atan(slopeInv) * 180.0 / Math.PI;
		float degrees = 90.0f+(float)slopeAngle;
		canvas.rotate(-degrees);
		foldShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		float [] points = new float[] {0, 0, 0,0,0,0,0,0};
		foldShadowDrawable.setCornerRadii(points);
		Shader shader = new LinearGradient(gradientBounds.left,
					gradientBounds.top,
					gradientBounds.right,
					gradientBounds.top,
					shadowStartColor, 0x00000000, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(shader);
		canvas.drawRect(gradientBounds,paint);
		canvas.restore();

		// Leaves strokePaint as a FILL paint of 0x66000000; drawCurlMesh sets its own style and
		// colour before each use.
		strokePaint.setColor(shadowStartColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0xff000000);
		strokePaint.setColor(0x66000000);
		canvas.restore();
	}

	/**
	 * Darkens the next page next to the crease, clipped to the cut-off region returned by
	 * drawCurrentPage.
	 */
	private void drawBackShadow(Canvas canvas, Path leftPath) {
		canvas.save();
		canvas.clipPath(leftPath);
		// Length of the gradient strip, from the left-edge start point to tipRight on the bottom
		// edge.
		float dist = (float) Math.sqrt((tipRightX - startX)*(tipRightX - startX) + (tipBottomY - startY)*(tipBottomY - startY));
		gradientBounds.set(-shadowWidth, 0, 0, (int) dist);
		backShadowDrawable.setBounds(gradientBounds);
		// With slopeInv -0.75 the rotation maps local -x to screen direction (-0.6, 0.8), toward
		// the corner, so the rect runs from the crease toward the corner and the gradient, clear
		// at -shadowWidth and 0x66 black at 0, is darkest at the crease.
		canvas.translate(startX,startY);
		double slopeAngle = (float) Math.atan(slopeInv) * 180.0 / Math.PI;
		float degrees = 90.0f+(float)slopeAngle;
		canvas.rotate(-degrees);
		backShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		float [] points = new float[] {0, 0, 0,0,0,0,0,0};
		backShadowDrawable.setCornerRadii(points);
		Shader shader = new LinearGradient(gradientBounds.left,
				gradientBounds.top,
				gradientBounds.right,
				gradientBounds.top,
				0x00000000,
				0x66000000,
				Shader.TileMode.CLAMP
				);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		canvas.drawRect(gradientBounds,paint);
		canvas.restore();
	}


	/**
	 * Fills the cut-off region with the next page; the matrix cancels the canvas mirror in
	 * orientation 2 as in drawCurrentPage.
	 */
	private void drawNextPage(Canvas canvas, Path rightPath, Matrix matrix) {
		canvas.save();
		canvas.clipPath(rightPath);
		if (matrix != null) {
			canvas.drawBitmap(nextBitmap, matrix, drawPaint);
		} else {
			canvas.drawBitmap(nextBitmap, 0, 0, drawPaint);
		}
		canvas.restore();
	}

	/**
	 * Draws the flap as the back of the current page: an opaque white fill of the flap outline,
	 * then triangle fans mapping curveSamplesA screen points to vertexPointsB texture points with
	 * vertexPaint's shader of the current bitmap, then a translucent white wash.
	 */
	private void drawCurlMesh(Canvas canvas, boolean flipped) {
		canvas.save();
		foldPath.reset();
		foldPath.moveTo(peakX2, peakY2);
		foldPath.lineTo(foldTopX, foldTopY);
		foldPath.quadTo(ctrlMidX, ctrlMidY, tailX, tailY);
		foldPath.lineTo(cornerX,  cornerY);
		foldPath.lineTo(controlX2, controlY2);
		foldPath.quadTo(controlX1, controlY1, peakX2, peakY2);
		RectF f = new RectF();
		foldPath.computeBounds(f, false);
		foldPath.close();
		canvas.save();
		canvas.clipPath(foldPath);
		// The white base covers the current page drawn under the flap before the mesh goes on top.
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0xFFFFFFFF);
		int alpha = strokePaint.getAlpha();
		strokePaint.setAlpha(255);
		canvas.drawPath(foldPath, strokePaint);
		strokePaint.setAlpha(alpha);
		canvas.restore();
		if (vertexPointsA == null) {
			vertexPointsA = new float[8];
		}
		if (vertexSamples == null) {
			vertexSamples = new float[8];
		}
		buildCurveSamples();
		fillVertices(flipped);
		// First fan: touch, touch, control2, tail, textured from the page corner and the first
		// edge points.
		vertexPointsA[0] = curveSamplesA[0];
		vertexPointsA[1] = curveSamplesA[1];
		vertexPointsA[2] = curveSamplesA[0];
		vertexPointsA[3] = curveSamplesA[1];
		vertexPointsA[4] = curveSamplesA[2];
		vertexPointsA[5] = curveSamplesA[3];
		vertexPointsA[6] = curveSamplesA[328];
		vertexPointsA[7] = curveSamplesA[329];
		vertexSamples[0] = vertexPointsB[0];
		vertexSamples[1] = vertexPointsB[1];
		vertexSamples[2] = vertexPointsB[0];
		vertexSamples[3] = vertexPointsB[1];
		vertexSamples[4] = vertexPointsB[2];
		vertexSamples[5] = vertexPointsB[3];
		vertexSamples[6] = vertexPointsB[328];
		vertexSamples[7] = vertexPointsB[329];
		// vertexCount counts floats, so 8 means four vertices; a fan a, b, c, d draws triangles
		// abc and acd.
		canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 8,
							vertexPointsA, 0, vertexSamples, 0,
							null, 0, null, 0, 0, vertexPaint);

		// Each quad joins points i+1 and i+2 on the first curve with 163-i and 164-i on the
		// second; the bound is inclusive so i = 80 joins points 81 to 84, closing the mesh at
		// peakX2 and foldTop.
		for (int i=0;i<=sampleCount;i++) {
			vertexPointsA[0] = curveSamplesA[i*2 + 2];
			vertexPointsA[1] = curveSamplesA[i*2 + 3];
			vertexPointsA[2] = curveSamplesA[i*2 + 4];
			vertexPointsA[3] = curveSamplesA[i*2 + 5];
			vertexPointsA[4] = curveSamplesA[329-i*2-3];
			vertexPointsA[5] = curveSamplesA[329-i*2-2];
			vertexPointsA[6] = curveSamplesA[329-i*2-1];
			vertexPointsA[7] = curveSamplesA[329-i*2];
			vertexSamples[0] = vertexPointsB[i*2 + 2];
			vertexSamples[1] = vertexPointsB[i*2 + 3];
			vertexSamples[2] = vertexPointsB[i*2 + 4];
			vertexSamples[3] = vertexPointsB[i*2 + 5];
			vertexSamples[4] = vertexPointsB[329-i*2-3];
			vertexSamples[5] = vertexPointsB[329-i*2-2];
			vertexSamples[6] = vertexPointsB[329-i*2-1];
			vertexSamples[7] = vertexPointsB[329-i*2];
			canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 8,
								vertexPointsA, 0, vertexSamples, 0,
								null, 0, null, 0, 0, vertexPaint);
		}
		canvas.restore();

		// 0x96 is alpha 150 of 255, about 59% white over the mesh, which makes the back of the
		// page look pale.
		foldPath.reset();
		foldPath.moveTo(peakX2, peakY2);
		foldPath.lineTo(foldTopX, foldTopY);
		foldPath.quadTo(ctrlMidX, ctrlMidY, tailX, tailY);
		foldPath.lineTo(cornerX,  cornerY);
		foldPath.lineTo(controlX2, controlY2);
		foldPath.quadTo(controlX1, controlY1, peakX2, peakY2);
		f = new RectF();
		foldPath.computeBounds(f, false);
		foldPath.close();
		canvas.save();
		canvas.clipPath(foldPath);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0xFFFFFFFF);
		int al = strokePaint.getAlpha();
		strokePaint.setAlpha(0x96);
		canvas.drawPath(foldPath, strokePaint);
		strokePaint.setAlpha(al);
		canvas.restore();
	}

	/**
	 * Fills texture coordinates: point 1 to 82 run up the left edge from edgeY2 to edgeY and
	 * points 83 to 164 along the bottom edge from tipX to tipX2, at the same parameter steps (i +
	 * 1) / 81 that buildCurveSamples uses, so each screen sample gets the matching page point.
	 */
	private void fillVertices(boolean flipped) {
		if (vertexPointsB == null) {
			vertexPointsB = new float [330];
		}
		float dx = edgeY - edgeY2;
		float dy = tipX - tipX2;
		float k = 1f/(sampleCount + 1);
		float off = 1f/(sampleCount + 1);
		for (int i=0;i<sampleCount;i++) {
			vertexPointsB[i*2 + 4] = leftX;
			vertexPointsB[i*2 + 5] = edgeY2 + off * dx;
			vertexPointsB[329-i*2-3] = tipX2 + off * dy;
			vertexPointsB[329-i*2-2] = bottomY;
			off += k;
		}


		vertexPointsB[0] = leftX;
		vertexPointsB[1] = bottomY;
		vertexPointsB[2] = edgeX2;
		vertexPointsB[3] = edgeY2;
		vertexPointsB[164] = edgeX;
		vertexPointsB[165] = edgeY;
		vertexPointsB[166] = tipX;
		vertexPointsB[167] = tipY;
		vertexPointsB[328] = tipX2;
		vertexPointsB[329] = tipY2;

		// Mirrors every x (even indices 0 to 328) for orientation 2, where the canvas itself is
		// mirrored.
		if (flipped) {
			for (int i=0;i<329;i+=2) {
					vertexPointsB[i] = mWidth - vertexPointsB[i];
			}
		}
	}

	private void setPoint(float[] points, int i, float  x, float  y) {
		points[i*2] = x;
		points[i*2+1] = y;
	}

	/**
	 * Builds the reflection across a line through the origin with unit direction (ox, oy) =
	 * (radius, radiusY) / length, the fold direction. Example: radius 41.67, radiusY 31.25 gives
	 * ox 0.8, oy 0.6 and the matrix [0.28, 0.96; 0.96, -0.28].
	 */
	private void computeMatrix() {
		float dy = mHeight - originY;
		float dx = pivotX - originX;
		float dist = (float) Math.sqrt(dy*dy + dx*dx);
		float ox = (pivotX - originX)/dist;
		float oy = (pivotY - originY)/dist;
		matrixValues[0] = 2*ox*ox-1;
		matrixValues[1] = 2*ox*oy;
		matrixValues[2] = 0;
		matrixValues[3] = ox*2*oy;
		matrixValues[4] = 2*oy*oy-1;
		matrixValues[5] = 0;
		matrixValues[6] = 0;
		matrixValues[7] = 0;
		matrixValues[8] = 1;
		flipMatrix.reset();
		flipMatrix.setValues(matrixValues);
		// Reflects the page corner pushed edgeWidth outward along both edges across the fold;
		// reflecting the corner itself would land exactly on the touch.
		shadowX = matrixValues[0]*(leftX - originX - edgeWidth) + matrixValues[1]*(bottomY - originY + edgeWidth) + originX;
		shadowY = matrixValues[3]*(leftX - originX - edgeWidth) + matrixValues[4]*(bottomY - originY + edgeWidth) + originY;
	}

	/**
	 * Builds two strips along the flap edges that were the left and bottom page edges, each closed
	 * through shadowX, shadowY, and paints a gradient in each, drawn in the mirrored unfolded
	 * frame so it hugs the flap edge.
	 */
	private void drawShadows(Canvas canvas) {
		leftPath.reset();
		leftPath.moveTo(startX, startY);
		leftPath.quadTo(peakX, ctrlY, peakX2, peakY2);
		leftPath.quadTo(controlX1, controlY1,controlX2, controlY2);
		leftPath.lineTo(cornerX, cornerY );
		leftPath.lineTo(shadowX, shadowY);
		// Adds a point on the left edge edgeWidth above the touch when that lies above startY,
		// widening the strip there.
		if(cornerY-edgeWidth < startY) {
			leftPath.lineTo(startX,  cornerY-edgeWidth);
		}
		leftPath.lineTo(startX, startY);
		RectF f = new RectF();
		leftPath.computeBounds(f, false);
		leftPath.close();
		rightPath.reset();
		rightPath.moveTo(tipRightX, tipBottomY);
		rightPath.quadTo(peakLowX, peakLowY, foldTopX, foldTopY);
		rightPath.quadTo(ctrlMidX, ctrlMidY, tailX, tailY);
		rightPath.lineTo(cornerX, cornerY);
		rightPath.lineTo(shadowX, shadowY);
		// Likewise adds a bottom-edge point edgeWidth right of the touch when that lies beyond
		// tipRightX.
		if(cornerX + edgeWidth > tipRightX) {
			rightPath.lineTo(cornerX+edgeWidth,  tipBottomY );
		}
		rightPath.lineTo(tipRightX, tipBottomY);
		RectF f1 = new RectF();
		rightPath.computeBounds(f1, false);
		rightPath.close();
		int stripLength = 0;
		int stripBottom = 0;
		float verticalLeg = bottomY - originY;
		float horizontalLeg = pivotX - leftX;
		// stripLength is the longer of the fold's two legs plus halfFoldWidth; the legs are
		// vertical (bottomY - originY) and horizontal (pivotX - leftX). stripBottom is the
		// vertical leg plus edgeWidth, just past the bottom edge in unfolded coordinates.
		if(verticalLeg > horizontalLeg) {
			stripLength = (int) (bottomY - originY + halfFoldWidth);
			stripBottom = (int) (bottomY-originY + edgeWidth);
		} else {
			stripLength = (int) (pivotX - leftX + halfFoldWidth);
			stripBottom = (int) (bottomY-originY + edgeWidth);
		}
		// After translating to the left fold point and applying flipMatrix, drawing happens in the
		// page's unfolded frame reflected over the fold; the rect from x = -edgeWidth to 0 sits
		// just outside the left edge and lands along the flap edge.
		canvas.save();
		canvas.clipPath(leftPath);
		canvas.translate(originX,originY);
		canvas.concat(flipMatrix);
		gradientBounds.set(-edgeWidth, stripBottom - stripLength, 0, stripBottom);
		leftShadowDrawable.setBounds(gradientBounds);
		leftShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		leftShadowDrawable.setCornerRadii(new float[] {0,0,0,0,0,0,0,0});
		leftShadowDrawable.draw(canvas);
		canvas.restore();
		canvas.save();
		canvas.clipPath(rightPath);
		canvas.translate(originX, originY);
		canvas.concat(flipMatrix);
		// The right rect sits in the edgeWidth band below the bottom edge, which lies at y =
		// bottomY - originY in this frame.
		gradientBounds.set(-edgeWidth, (stripBottom - edgeWidth), (stripLength-edgeWidth), stripBottom);
		rightShadowDrawable.setBounds(gradientBounds);
		rightShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rightShadowDrawable.setCornerRadii(new float[] {0,0,0,0,0,0,0,0});
		rightShadowDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Example: foldWidth 11 gives edgeWidth 2 and shadowWidth 5, since int division and the cast
	 * truncate.
	 */
	private void computeShadowWidths() {
		edgeWidth = foldWidth/4;
		shadowWidth = (int) (foldWidth*shadeFactor);
	}

	/**
	 * Takes one sixth of the touch x plus its height above the bottom: 30 + 40 gives 11.
	 * halfFoldWidth is taken before the cap, so it can exceed 40.
	 */
	private void computeFoldWidth() {
		foldWidth = (int)((cornerX-leftX + (bottomY - cornerY))/6);
		halfFoldWidth = foldWidth/2;
		if (foldWidth > 80) {
			foldWidth = 80;
		}
	}

	/**
	 * Pairs the flap's three screen corners (touch, peakX2, foldTop) with their page points (page
	 * corner, edge, tip).
	 */
	private void fillCornerPoints() {
		cornerPoints[0] = cornerX;
		cornerPoints[1] = cornerY;
		cornerPoints[2] = peakX2;
		cornerPoints[3] = peakY2;
		cornerPoints[4] = foldTopX;
		cornerPoints[5] = foldTopY;

		cornerSamples[0] = leftX;
		cornerSamples[1] = bottomY;
		cornerSamples[2] = edgeX;
		cornerSamples[3] = edgeY;
		cornerSamples[4] = tipX;
		cornerSamples[5] = tipY;
	}

	/**
	 * Samples both flap curves with the quadratic Bézier formula (1-t)²P0 + 2t(1-t)P1 + t²P2 at t
	 * = 1/81 to 80/81; the first curve runs control2, control1, peakX2 and the second tail,
	 * ctrlMid, foldTop, stored from the array end backward.
	 */
	private void buildCurveSamples() {
		if (curveSamplesA == null) {
			curveSamplesA = new float[330];
		}
		float off = 1f/(sampleCount + 1);
		float k = 1f/(sampleCount + 1);
		float oneOff = 1.0f - off;
		float oneOff2 = oneOff*oneOff;
		float oneOff2M2Off = oneOff*(2*off);
		float off2 = off*off;
		for (int i=0;i<sampleCount;i++) {
			oneOff = 1.0f - off;
			oneOff2 = oneOff*oneOff;
			oneOff2M2Off = oneOff*(2*off);
			off2 = off*off;
			curveSamplesA[i*2 + 4] = controlX2*oneOff2 + controlX1*oneOff2M2Off + peakX2*off2;
			curveSamplesA[i*2 + 5] = controlY2*oneOff2 + controlY1*oneOff2M2Off + peakY2*off2;
			curveSamplesA[329-i*2 - 3] = tailX*oneOff2 + ctrlMidX*oneOff2M2Off + foldTopX*off2;
			curveSamplesA[329-i*2- 2] = tailY*oneOff2 + ctrlMidY*oneOff2M2Off + foldTopY*off2;
			off+=k;
		}

		// Endpoints at t = 0 and 1 are written outside the loop at the fixed indices of the
		// layout.
		curveSamplesA[0] = cornerX;
		curveSamplesA[1] = cornerY;
		curveSamplesA[2] = controlX2;
		curveSamplesA[3] = controlY2;
		curveSamplesA[164] = peakX2;
		curveSamplesA[165] = peakY2;
		curveSamplesA[166] = foldTopX;
		curveSamplesA[167] = foldTopY;
		curveSamplesA[328] = tailX;
		curveSamplesA[329] = tailY;
	}

	/**
	 * Clamps the touch to x at least 10 and at least 10 px above the bottom, which keeps both
	 * divisors positive. radiusY and radius are the intercepts on the left and bottom edges of the
	 * perpendicular bisector of the corner-to-touch segment, the fold line. Example: x = 30, 40
	 * above the bottom gives 2500 / 80 = 31.25 and 2500 / 60 = 41.67.
	 */
	public void setTouchPoint(float x, float y) {
		float clampedX = x;
		if(clampedX <= 10) {
			clampedX = 10;
		}
		float clampedY = y;
		if(clampedY >= mHeight - 10) {
			clampedY = mHeight - 10;
		}
		radiusY = (clampedX*clampedX + (mHeight -clampedY)*(mHeight -clampedY)) * 0.5f / (mHeight -clampedY);
	 	radius = ((mHeight -clampedY)*(mHeight -clampedY) + clampedX*clampedX) * 0.5f / clampedX;
	 	float x2 = radius;
	 	float y2 = mHeight - radiusY;
		setPoint(pointsA, 0, 0, mHeight);
		setPoint(pointsA, 1, 0, y2);
		setPoint(pointsA, 2, x2, mHeight);
		setPoint(pointsB, 0, 0, mHeight);
		setPoint(pointsB, 1, 0, y2);
		setPoint(pointsB, 2, x2, mHeight);
		setPoint(pointsC, 0, 0, mHeight);
		setPoint(pointsC, 1,0, y2);
		setPoint(pointsC, 2, x2, mHeight);
		setPoint(pointsG, 0, x, y);
		setPoint(pointsG, 1, 0, y2);
		setPoint(pointsG, 2, x2, mHeight);
		setPoint(pointsE, 0, x, y);
		setPoint(pointsE, 1, 0, y2);
		setPoint(pointsE, 2, x2, mHeight);
		// computeCurve receives the unclamped touch, while radius and radiusY come from the
		// clamped one.
		computeCurve(x, y, radius, radiusY, 0);
		fillCornerPoints();
	}

	/**
	 * Creates the paints, paths, gradient drawables and matrices reused every frame; the drawing
	 * methods assume these exist.
	 */
	public void init(Context context) {
		bitmapPaint = new Paint();
		vertexPaint = new Paint();
		vertexPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		edgePaint = new Paint();
		pointsA = new float[6];
		pointsB = new float[6];
		pointsC = new float[6];
		pointsD = new float[6];
		pointsE = new float[6];
		pointsF = new float[6];
		pointsG = new float[6];
		pointsH = new float[6];
		pointsI = new float[6];
		pointsJ = new float[6];
		pointsK = new float[6];
		pointsL = new float[6];
		pointsM = new float[6];
		pointsN = new float[6];
		setPoint(pointsB, 0, 0,mHeight);
		setPoint(pointsB, 1, 0,mHeight);
		setPoint(pointsB, 2, 0,mHeight);
		setPoint(pointsA, 0, 0,mHeight);
		setPoint(pointsA, 1, 0,mHeight);
		setPoint(pointsA, 2, 0,mHeight);
		setPoint(pointsD, 0, 0,0);
		setPoint(pointsD, 1, 0,256);
		setPoint(pointsD, 2, 256,0);
		setPoint(pointsC, 0, 0,mHeight);
		setPoint(pointsC, 1, 0,mHeight);
		setPoint(pointsC, 2, 0,mHeight);
		setPoint(pointsF, 0, 256,256);
		setPoint(pointsF, 1, 0,256);
		setPoint(pointsF, 2, 256,0);
		setPoint(pointsE, 0, 0,mHeight);
		setPoint(pointsE, 1, 0,mHeight);
		setPoint(pointsE, 2, 0,mHeight);
		setPoint(pointsG, 0, 0,mHeight);
		setPoint(pointsG, 1, 0,mHeight);
		setPoint(pointsG, 2, 0,mHeight);
		setPoint(pointsI, 0, mWidth,mHeight);
		setPoint(pointsI, 1, mWidth,mHeight);
		setPoint(pointsI, 2, mWidth,mHeight);
		setPoint(pointsH, 0, mWidth,mHeight);
		setPoint(pointsH, 1, mWidth,mHeight);
		setPoint(pointsH, 2, mWidth,mHeight);
		setPoint(pointsK, 0, 0,0);
		setPoint(pointsK, 1, 0,256);
		setPoint(pointsK, 2, 256,0);
		setPoint(pointsJ, 0, mWidth,mHeight);
		setPoint(pointsJ, 1, mWidth,mHeight);
		setPoint(pointsJ, 2, mWidth,mHeight);
		setPoint(pointsM, 0, 256,256);
		setPoint(pointsM, 1, 0,256);
		setPoint(pointsM, 2, 256,0);
		setPoint(pointsL, 0, mWidth,mHeight);
		setPoint(pointsL, 1, mWidth,mHeight);
		setPoint(pointsL, 2, mWidth,mHeight);
		setPoint(pointsN, 0, mWidth,mHeight);
		setPoint(pointsN, 1, mWidth,mHeight);
		setPoint(pointsN, 2, mWidth,mHeight);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFFF0000);
		strokePaint.setStrokeWidth(1);
		drawPaint = new Paint();
		drawPaint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		cornerPoints = new float[6];
		cornerSamples = new float[6];
		backShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xEF000000, 0x00000000});
		backShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		backShadowDrawable.setGradientRadius((float) (60*Math.sqrt(2)));
		float [] points = new float[] {0, 0, 0,0,0,0,0,0};
		backShadowDrawable.setCornerRadii(points);
		gradientBounds = new Rect();

		foldShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x66000000, 0x00000000});
		foldShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		foldShadowDrawable.setGradientRadius((float)(60*Math.sqrt(2)));
		points = new float[] {0, 0, 0,0,0,0,0,0};
		foldShadowDrawable.setCornerRadii(points);
		foldPath = new Path();
		leftPath = new Path();
		rightPath = new Path();

		flipMatrix = new Matrix();
		matrixValues = new float[9];
		matrixValues[0] = 1;
		matrixValues[1] = 0;
		matrixValues[2] = 0;
		matrixValues[3] = 0;
		matrixValues[4] = 1;
		matrixValues[5] = 0;
		matrixValues[6] = 0;
		matrixValues[7] = 0;
		matrixValues[8] = 1;
		flipMatrix.reset();
		leftShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
													new int[] {shadowMidColor, 0x00000000});
		leftShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		leftShadowDrawable.setGradientRadius((float)(60*Math.sqrt(2)));
		points = new float[] {0, 0, 0,0,0,0,0,0};
		leftShadowDrawable.setCornerRadii(points);
		rightShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {shadowMidColor, 0x00000000});
		rightShadowDrawable.setShape(GradientDrawable.RECTANGLE);
		rightShadowDrawable.setGradientRadius((float)(60*Math.sqrt(2)));
		points = new float[] {0, 0, 0,0,0,0,0,0};
		rightShadowDrawable.setCornerRadii(points);

		// x' = -x + mWidth; drawEffect rewrites the translation each frame in case a bitmap
		// changed mWidth.
		mirrorMatrix = new Matrix();
		mirrorMatrixValues = new float[9];
		mirrorMatrixValues[0] = -1;
		mirrorMatrixValues[1] = 0;
		mirrorMatrixValues[2] = mWidth;
		mirrorMatrixValues[3] = 0;
		mirrorMatrixValues[4] = 1;
		mirrorMatrixValues[5] = 0;
		mirrorMatrixValues[6] = 0;
		mirrorMatrixValues[7] = 0;
		mirrorMatrixValues[8] = 1;
		mirrorMatrix.setValues(mirrorMatrixValues);
	}

	/**
	 * Orientation 1 curls the bottom-left corner and 2 the bottom-right; any other value draws
	 * nothing. x and y are the touch in view pixels.
	 */
	public void drawEffect( Canvas canvas, int orientation, int x, int y) {
		if (onlyNextEnabled) {
			if (nextBitmap != null) {
				canvas.drawBitmap(nextBitmap, 0, 0, null);
			}
			return;
		}
		if (onlyMiddleEnabled) {
			if (currentBitmap != null) {
				canvas.drawBitmap(currentBitmap, 0, 0, null);
			}
			return;
		}
		if(orientation == 1) {
			setTouchPoint(x, y);
			// This local hides the leftPath field; it is the cut-off region from drawCurrentPage,
			// not the strip drawShadows builds.
			Path leftPath = drawCurrentPage(canvas, null);
			if(shadowEnabled) {
				drawShadows(canvas);
			}
			drawCurlMesh(canvas, false);
			if(shadowEnabled) {
				drawFoldShadow(canvas);
			}
			drawNextPage(canvas, leftPath, null);
			if(shadowEnabled) {
				drawBackShadow(canvas, leftPath);
			}
		} else if(orientation == 2) {
			// The save and restore keep the mirror from affecting whatever the caller draws next.
			canvas.save();
			// The canvas is mirrored and the touch x reflected, so the right-corner curl reuses
			// the left-corner geometry. The mirror follows mWidth, which a bitmap may have changed.
			mirrorMatrixValues[2] = mWidth;
			mirrorMatrix.setValues(mirrorMatrixValues);
			canvas.concat(mirrorMatrix);
			setTouchPoint(mWidth - x, y);
			Path leftPath = drawCurrentPage(canvas, mirrorMatrix);
			if(shadowEnabled) {
				drawShadows(canvas);
			}
			drawCurlMesh(canvas, true);
			if(shadowEnabled) {
				drawFoldShadow(canvas);
			}
			drawNextPage(canvas,leftPath, mirrorMatrix);
			if(shadowEnabled) {
				drawBackShadow(canvas, leftPath);
			}
			canvas.restore();
		}
	}

	/**
	 * If both bitmaps are non-null, the current bitmap's size wins because it is applied last;
	 * vertexPaint gets the current bitmap, which the curl mesh samples.
	 */
	public void setBitmap(Bitmap middle, Bitmap bg) {
		currentBitmap = middle;
		nextBitmap = bg;
		if (nextBitmap != null) {
			bitmapShader = new BitmapShader(nextBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapPaint.setShader(bitmapShader);
			mWidth = nextBitmap.getWidth();
			mHeight = nextBitmap.getHeight();
		}
		if (currentBitmap != null) {
			bitmapShader = new BitmapShader(currentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			vertexPaint.setShader(bitmapShader);
			mWidth = currentBitmap.getWidth();
			mHeight = currentBitmap.getHeight();
		}
	}

	/**
	 * Replaces only the current page; a non-null bitmap resets the mesh texture and the page size.
	 */
	public void setMiddleBitmap(Bitmap middle) {
		currentBitmap = middle;
		if (currentBitmap != null) {
			bitmapShader = new BitmapShader(currentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			vertexPaint.setShader(bitmapShader);
			mWidth = currentBitmap.getWidth();
			mHeight = currentBitmap.getHeight();
		}
	}

	/**
	 * Replaces only the next page; a non-null bitmap also sets the page size.
	 */
	public void setNextBitmap(Bitmap bg) {
		nextBitmap = bg;
		if (nextBitmap != null) {
			bitmapShader = new BitmapShader(nextBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapPaint.setShader(bitmapShader);
			mWidth = nextBitmap.getWidth();
			mHeight = nextBitmap.getHeight();
		}
	}

	/**
	 * When set, drawEffect draws only the current bitmap and no curl, unless onlyNextEnabled is
	 * also set.
	 */
	public void setOnlyMiddleEnable(boolean enabled) {
		onlyMiddleEnabled = enabled;
	}
	public void setOnlyNextEnable(boolean enabled) {
		onlyNextEnabled = enabled;
	}
	public void setShadowEnable(boolean enabled) {
		shadowEnabled = enabled;
	}
}
