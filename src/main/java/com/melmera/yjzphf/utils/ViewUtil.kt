/*
 * Click listeners that do nothing on a null view, an empty-text check and a short toast.
 */
package com.melmera.yjzphf.utils

import android.content.Context
import android.view.View
import android.widget.Toast

fun View?.click(action: (View) -> Unit) = this?.setOnClickListener(action)

/**
 * Renamed because this and View?.click compile to the same JVM signature; isNotNullText is renamed
 * for the same reason.
 */
@JvmName("clickView")
fun click(view: View?, action: (View) -> Unit) = view.click(action)

/** An empty string counts as absent. */
fun isNotNull(text: String?) = !text.isNullOrEmpty()

@JvmName("isNotNullText")
fun String?.isNotNull() = isNotNull(this)

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
