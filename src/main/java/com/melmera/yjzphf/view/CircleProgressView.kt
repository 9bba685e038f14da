/*
 * Draws its own ring in onDraw from the progress and max that ProgressBar keeps. The horizontal
 * style makes those values determinate, and super.onDraw is never called, so the style's bar is
 * not drawn.
 */
package com.melmera.yjzphf.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ProgressBar

/** Round progress: a grey ring with the blue arc of progress / max. */
class CircleProgressView(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the ring inside the view: at density 2 the stroke is
        // 16 px, so a 200 px view gets a rect from 8 to 192.
        val inset = paint.strokeWidth / 2
        val ring = RectF(inset, inset, width - inset, height - inset)
        paint.color = Color.LTGRAY
        canvas.drawArc(ring, 0f, 360f, false, paint)
        paint.color = Color.rgb(25, 118, 210)
        // The arc starts at the top (-90°) and runs clockwise; progress 25 of max 100 sweeps 90°.
        canvas.drawArc(ring, -90f, 360f * progress / max, false, paint)
    }
}
