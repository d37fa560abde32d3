/*
 * Builds a bottom dialog in code: a title row, then one clickable row for each entry of the
 * floating pool. The pool is read once, in the constructor, so entries added later appear only in
 * a newly created dialog.
 */
package com.quaralia.ec.view.floating

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.ec.R
import com.quaralia.ec.floating.ECFloatingHelper
import com.quaralia.ec.view.ECWebActivity

/**
 * The applets of the floating pool, one row each (icon and name); a row reopens its applet with the page
 * arguments kept in its entry, so the page comes back with the WebView the entry holds.
 */
class ECFloatingDialog(private val activity: Activity) : Dialog(activity) {

    init {
        // Icons are drawn 32 dp square. The size is converted to px once and shared by all rows.
        val iconSize = DensityUtil.dp2px(32f)
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply {
                text = activity.getString(R.string.ec_floating_applets)
                setPadding(40, 32, 40, 16)
            })
            ECFloatingHelper.floatingPool.values.forEach { bean ->
                addView(TextView(activity).apply {
                    // The label falls back from the detail's name to the bundle's "name" string to
                    // the appId. For example, an entry with no detail but a bundle holding "name"
                    // shows that name.
                    text = bean.detailEntity?.name ?: bean.bundle?.getString("name") ?: bean.appId
                    val icon = bean.icon?.let { BitmapDrawable(activity.resources, it) }
                        ?: activity.getDrawable(R.drawable.ec_logo_grey)
                    // setCompoundDrawables draws with the drawable's current bounds, not its
                    // intrinsic size, so both the bitmap icon and the grey logo are given 32 dp
                    // bounds here. getDrawable may return null, hence the safe call.
                    icon?.setBounds(0, 0, iconSize, iconSize)
                    setCompoundDrawables(icon, null, null, null)
                    compoundDrawablePadding = 24
                    setPadding(40, 24, 40, 24)
                    setOnClickListener {
                        // The dialog is closed before the activity starts. An entry without a
                        // bundle starts the web activity with no extras.
                        dismiss()
                        activity.startActivity(Intent(activity, ECWebActivity::class.java).apply {
                            bean.bundle?.let { putExtras(it) }
                        })
                    }
                })
            }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        window?.setGravity(Gravity.BOTTOM)
    }
}
