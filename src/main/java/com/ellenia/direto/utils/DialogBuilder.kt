package com.ellenia.direto.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

@Suppress("UNUSED_PARAMETER")
class DialogBuilder(context: Context, b: Boolean) : AlertDialog.Builder(context)
