/*
 * Draws the title over and over in faint black text on a canvas rotated -30° about the bounds'
 * centre; alpha and colour filter apply to the single Paint.
 */
package com.quaralia.ec.ui.widget.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A watermark: [title] repeated across the bounds, turned 30° and faint.
 */
class WaterMark(private val title: String) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(40, 0, 0, 0); textSize = 40f }

    override fun draw(canvas: Canvas) {
        val width = bounds.width()
        val height = bounds.height()
        // Horizontal spacing is the text's measured width plus a 120px gap; rows are 200px apart.
        val step = paint.measureText(title) + 120f
        canvas.save()
        canvas.rotate(-30f, width / 2f, height / 2f)
        // The grid runs from minus the size to twice the size so the rotated tiling still covers
        // every corner. Example: bounds 1000x600 draw rows at y = -600, -400, … 1000, which is 9
        // rows.
        var y = -height.toFloat()
        while (y < height * 2) {
            var x = -width.toFloat()
            while (x < width * 2) {
                canvas.drawText(title, x, y, paint)
                x += step
            }
            y += 200f
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
