package com.lanvoria.hexalite.presentation.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.livedata.util.BezierCurve
import app.livedata.util.ControlPair
import app.livedata.util.TouchPoint
import com.peldetra.hexalitepa.R
import kotlin.math.ceil
import kotlin.math.max

/**
 * Signature pad: the finger's strokes are smoothed into Bezier curves whose width follows the
 * stroke speed (faster is thinner), and the drawing can be taken out as a bitmap.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val minWidth = 2f * density
    private val maxWidth = 5f * density
    private val velocityFilterWeight = 0.9f

    private val points = mutableListOf<TouchPoint>()
    private var lastVelocity = 0f
    private var lastWidth = (minWidth + maxWidth) / 2

    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.BLACK
    }
    private val watermarkPaint = Paint().apply {
        isAntiAlias = true
        color = Color.LTGRAY
        textAlign = Paint.Align.CENTER
        textSize = 16f * density
    }

    /** The strokes alone, on a transparent background, as large as the view. */
    private var strokesBitmap: Bitmap? = null
    private var strokesCanvas: Canvas? = null
    private var empty = true
    private var watermarkEnabled = false

    /**
     * Shows the do-not-sign-for-others notice behind the strokes. It is a hint on screen only and
     * is not part of getSignatureBitmap.
     */
    fun setWatermarkEnabled(enabled: Boolean) {
        watermarkEnabled = enabled
        invalidate()
    }

    /** True until the first stroke is drawn. */
    fun isEmpty(): Boolean = empty

    /**
     * The drawing on a white background, as large as the view (white because it is saved as JPEG,
     * which has no transparency). Null before the view is laid out.
     */
    fun getSignatureBitmap(): Bitmap? {
        val strokes = strokesBitmap ?: return null
        val result = Bitmap.createBitmap(strokes.width, strokes.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(strokes, 0f, 0f, null)
        return result
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Strokes already drawn are kept, clipped to the new size.
        strokesBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        strokesBitmap = bitmap
        strokesCanvas = canvas
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (watermarkEnabled) {
            val y = height / 2f - (watermarkPaint.descent() + watermarkPaint.ascent()) / 2
            canvas.drawText(
                context.getString(R.string.message_watermark_do_not_sign_in_other_people),
                width / 2f, y, watermarkPaint
            )
        }
        strokesBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                points.clear()
                lastVelocity = 0f
                lastWidth = (minWidth + maxWidth) / 2
                addPoint(TouchPoint(event.x, event.y))
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> addPoint(TouchPoint(event.x, event.y))
            else -> return false
        }
        invalidate()
        return true
    }

    private fun addPoint(point: TouchPoint) {
        points.add(point)
        if (points.size == 1) {
            // A lone tap still leaves a dot: the first point counts twice.
            points.add(TouchPoint(point.x, point.y, point.timestamp))
        }
        if (points.size > 3) {
            val c2 = controlPoints(points[0], points[1], points[2]).secondControl
            val c3 = controlPoints(points[1], points[2], points[3]).firstControl
            val curve = BezierCurve().setPoints(points[1], c2, c3, points[2])

            var velocity = curve.endPoint.velocityFrom(curve.startPoint)
            if (velocity.isNaN()) velocity = 0f
            velocity = velocityFilterWeight * velocity + (1 - velocityFilterWeight) * lastVelocity
            val newWidth = max(maxWidth / (velocity + 1), minWidth)

            drawCurve(curve, lastWidth, newWidth)
            lastVelocity = velocity
            lastWidth = newWidth
            points.removeAt(0)
        } else if (points.size == 2 && points[0].distanceTo(points[1]) == 0f) {
            strokesCanvas?.let { canvas ->
                strokePaint.strokeWidth = lastWidth
                canvas.drawPoint(point.x, point.y, strokePaint)
                empty = false
            }
        }
    }

    /**
     * Control points around s2 for the curves s1-s2 and s2-s3, so that both curves meet s2 with
     * the same tangent.
     */
    private fun controlPoints(s1: TouchPoint, s2: TouchPoint, s3: TouchPoint): ControlPair {
        val m1x = (s1.x + s2.x) / 2
        val m1y = (s1.y + s2.y) / 2
        val m2x = (s2.x + s3.x) / 2
        val m2y = (s2.y + s3.y) / 2
        val l1 = s1.distanceTo(s2)
        val l2 = s2.distanceTo(s3)
        var k = l2 / (l1 + l2)
        if (k.isNaN()) k = 0f
        val cmx = m2x + (m1x - m2x) * k
        val cmy = m2y + (m1y - m2y) * k
        val tx = s2.x - cmx
        val ty = s2.y - cmy
        return ControlPair().setControls(TouchPoint(m1x + tx, m1y + ty), TouchPoint(m2x + tx, m2y + ty))
    }

    /** Draws the curve point by point, its width going from startWidth to endWidth. */
    private fun drawCurve(curve: BezierCurve, startWidth: Float, endWidth: Float) {
        val canvas = strokesCanvas ?: return
        val steps = max(ceil(curve.arcLength()).toInt(), 1)
        for (i in 0 until steps) {
            val t = i.toFloat() / steps
            val mt = 1 - t
            val x = mt * mt * mt * curve.startPoint.x + 3 * mt * mt * t * curve.control1.x +
                    3 * mt * t * t * curve.control2.x + t * t * t * curve.endPoint.x
            val y = mt * mt * mt * curve.startPoint.y + 3 * mt * mt * t * curve.control1.y +
                    3 * mt * t * t * curve.control2.y + t * t * t * curve.endPoint.y
            strokePaint.strokeWidth = startWidth + t * t * t * (endWidth - startWidth)
            canvas.drawPoint(x, y, strokePaint)
        }
        empty = false
    }
}
