/*
 * Sets validation errors on Material text input layouts and draws a colour swatch into a text
 * field. Each validate function reads the field's current text and runs its checks in order. It
 * sets the error message of the first failing check, or clears the error with null when every
 * check passes, so calling it again after an edit refreshes the message. An empty value always
 * gets the empty-field error before any pattern check.
 */
package com.evritix.obd.view.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import com.evritix.obd.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

fun TextInputEditText.setColorPreview(previewColor: String) {
    // Inflate the custom layout for the color preview
    val previewView =
        LayoutInflater.from(this.context).inflate(R.layout.item_color_picker, null, false)

    // Set the value text
    setText(previewColor)
    val colorView = previewView.findViewById<View>(R.id.colorPreview)
    // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and some colour names, and throws
    // IllegalArgumentException otherwise. The text has already been set by that point.
    colorView.setBackgroundColor(Color.parseColor(previewColor))


    // Measure and layout the preview view
    previewView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    // The view must be measured first, because its measured size sets the bitmap size. A zero
    // width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(
        previewView.measuredWidth,
        previewView.measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // The inflated view is detached, so nothing else lays it out. Without this call it would draw
    // with no bounds.
    previewView.layout(0, 0, previewView.measuredWidth, previewView.measuredHeight)
    previewView.draw(canvas)

    // Show the rendered preview as the end drawable of the field
    setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapDrawable(this.resources, bitmap), null)
}

fun TextInputLayout.validateField() {
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        else -> {
            this.error = null
        }
    }
}

fun TextInputLayout.validateEmail() {
    val emailPattern =
        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        !emailPattern.toRegex().containsMatchIn(enteredValue) -> {
            this.error = context.getString(R.string.ERROR_INVALID_EMAIL)
        }

        else -> {
            this.error = null
        }
    }
}

fun TextInputLayout.validateMobile() {
    // matches needs the whole value to be 7 to 11 digits, so a leading + or any space is rejected.
    val mobileRegex = "([0-9]{7,11})".toRegex()
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        !mobileRegex.matches(enteredValue) -> {
            this.error = context.getString(R.string.ERROR_INVALID_MOBILE)
        }

        else -> {
            this.error = null
        }
    }
}

fun TextInputLayout.validateName() {
    // Any whitespace, including a single space between two words, gives the invalid-name error.
    val whitespaceRegex = "(\\s+)".toRegex()
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        whitespaceRegex.containsMatchIn(enteredValue) -> {
            this.error = context.getString(R.string.ERROR_INVALID_NAME)
        }

        else -> {
            this.error = null
        }
    }
}

fun TextInputLayout.validateYear() {
    val yearRegex = "([0-9]{4})".toRegex()
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        !yearRegex.matches(enteredValue) -> {
            this.error = context.getString(R.string.ERROR_INVALID_YEAR)
        }

        else -> {
            this.error = null
        }
    }
}

fun TextInputLayout.validateImei() {
    val imeiRegex = "([0-9]{15})".toRegex()
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        !imeiRegex.matches(enteredValue) -> {
            this.error = context.getString(R.string.ERROR_INVALID_IMEI)
        }

        else -> {
            this.error = null
        }
    }
}

fun TextInputLayout.validateOtp() {
    val otpRegex = "([0-9]{4,6})".toRegex()
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        !otpRegex.matches(enteredValue) -> {
            this.error = context.getString(R.string.ERROR_INVALID_OTP)
        }

        else -> {
            this.error = null
        }
    }
}

/**
 * Checks stop at the first failure, so only one rule is reported at a time. For example, "abc"
 * gets the length error even though it also lacks a digit.
 */
fun TextInputLayout.validatePassword() {
    val enteredValue = this.editText?.text.toString()
    when {
        enteredValue.isEmpty() -> {
            this.error = context.getString(R.string.ERROR_EMPTY_FIELD)
        }

        enteredValue.length < 6 -> {
            this.error = context.getString(R.string.PASSWORD_ERROR_MIN_DIGITS)
        }

        !".*\\d+.*".toRegex().containsMatchIn(enteredValue) -> {
            this.error = context.getString(R.string.PASSWORD_ERROR_NO_DIGITS)
        }

        !"(.*[a-z].*)".toRegex().containsMatchIn(enteredValue) -> {
            this.error = context.getString(R.string.PASSWORD_ERROR_NO_LOWERCASE)
        }

        !"(.*[A-Z].*)".toRegex().containsMatchIn(enteredValue) -> {
            this.error = context.getString(R.string.PASSWORD_ERROR_NO_UPPERCASE)
        }

        // Only the listed symbols count, so a password whose only symbol is a hyphen, square
        // bracket or backslash gets this error.
        !"(.*[!#\$%&(){|}~:;<=>?@*+,./^_`'\"].*)".toRegex().containsMatchIn(enteredValue) -> {
            this.error = context.getString(R.string.PASSWORD_ERROR_NO_SPECIAL_CHARACTER)
        }

        // matches on \S+ requires every character to be non-whitespace. So "Abc 12!" passes every
        // earlier check but fails here.
        !"(\\S+$)".toRegex().matches(enteredValue) -> {
            this.error = context.getString(R.string.PASSWORD_ERROR_NO_SPACE)
        }

        else -> {
            this.error = null
        }
    }
}
