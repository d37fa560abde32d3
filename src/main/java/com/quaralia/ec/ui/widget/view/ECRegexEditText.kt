package com.quaralia.ec.ui.widget.view

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText

/**
 * The input of a prompt dialog.
 */
class ECRegexEditText(context: Context) : AppCompatEditText(context)
