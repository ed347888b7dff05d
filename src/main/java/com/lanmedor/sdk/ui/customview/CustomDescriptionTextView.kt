/*
 * Turns a description stored as a JSON array into one spannable string. Plain strings in the array
 * are text, and objects are member, community or link tokens, which are shown bold and made
 * tappable. setDescriptionText parses the array into CommentWordModel items, appends each one in
 * order, and puts a bold span and a clickable span over every token. The clickable spans are inner
 * classes that hand their model to the listener stored on the view. Taps reach them only when the
 * isMentionClickable attribute was set in XML, which also installs the link movement method.
 */
package com.lanmedor.sdk.ui.customview

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.BEFontType
import com.lanmedor.sdk.data.model.CommentWordModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.HyperlinkModel
import com.lanmedor.sdk.data.model.MembersModel
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomDescriptionTextView : CustomTextView {
    /**
     * Set only from XML attributes; a view built with the context-only constructor keeps it false,
     * so its tokens never receive taps.
     */
    private var mentionClickable = false
    /**
     * Replaced on every setDescriptionText call; spans read it when tapped, so they call the most
     * recently supplied listener.
     */
    private var mentionClickListener: ((Any?) -> Unit)? = null

    /**
     * Evaluated during property initialization, before any secondary constructor body runs; when
     * fetchTypeface returns null, the bundled R.font.avenir_next_bold resource is used instead.
     */
    private val boldTypeface =
        BEFontType.fetchTypeface(context, BEFontType.BOLD.value) ?: Typeface.create(
            ResourcesCompat.getFont(context, R.font.avenir_next_bold),
            Typeface.NORMAL
        )

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val styledAttributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomDescriptionTextView)
        // Zero means the attribute is absent, so the color and typeface inherited from
        // CustomTextView are left untouched.
        val colorType: Int = styledAttributes.getInt(
            R.styleable.CustomDescriptionTextView_BETextColorType,
            0
        )
        val fontType: Int = styledAttributes.getInt(
            R.styleable.CustomDescriptionTextView_BEFontType,
            0
        )
        mentionClickable = styledAttributes.getBoolean(
            R.styleable.CustomDescriptionTextView_isMentionClickable,
            false
        )
        if (colorType != 0) setTextColor(BEColorType.parsedColor(colorType))
        if (fontType != 0) setTypeface(
            BEFontType.fetchTypeface(
                context,
                fontType
            )
        )
        styledAttributes.recycle()
    }

    /**
     * Repeats the two-argument setup; defStyleAttr is passed only to the superclass, not to this
     * attribute lookup.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val styledAttributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomDescriptionTextView)
        val colorType: Int = styledAttributes.getInt(
            R.styleable.CustomDescriptionTextView_BETextColorType,
            0
        )
        val fontType: Int = styledAttributes.getInt(
            R.styleable.CustomDescriptionTextView_BEFontType,
            0
        )
        mentionClickable = styledAttributes.getBoolean(
            R.styleable.CustomDescriptionTextView_isMentionClickable,
            false
        )
        if (colorType != 0) setTextColor(BEColorType.parsedColor(colorType))
        if (fontType != 0) setTypeface(
            BEFontType.fetchTypeface(
                context,
                fontType
            )
        )
        styledAttributes.recycle()
    }

    fun setDescriptionText(
        activity: Activity,
        descriptionData: String,
        descriptionText: String,
        onMentionClick: (Any?) -> Unit
    ) {
        this.mentionClickListener = onMentionClick

        val sc = SpannableStringBuilder()
        // An empty data string clears the text and ignores descriptionText entirely.
        if (!TextUtils.isEmpty(descriptionData)) {
            val textWordModelList = ArrayList<CommentWordModel>()
            // Convert description to text and mentions list
            try {
                val jsonArray = JSONArray(descriptionData)
                for (i in 0 until jsonArray.length()) {
                    // Elements that are neither strings nor objects, such as numbers or booleans,
                    // are skipped without output.
                    if (jsonArray.get(i) is String) {
                        val word = CommentWordModel()
                        word.setContent(jsonArray.get(i))
                        word.setMention(false)
                        textWordModelList.add(word)
                    } else if (jsonArray.get(i) is JSONObject) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Keys are checked in this order, so an object holding both member_id and
                        // url becomes a member mention; objects with none of the three keys are
                        // dropped.
                        if (jsonObject.has("member_id")) {
                            val mention =
                                Gson().fromJson(jsonObject.toString(), MembersModel::class.java)
                            val word = CommentWordModel()
                            word.setContent(mention)
                            word.setMention(true)
                            textWordModelList.add(word)
                        } else if (jsonObject.has("community_id")) {
                            val mention =
                                Gson().fromJson(
                                    jsonObject.toString(),
                                    CommunityModel::class.java
                                )
                            val word = CommentWordModel()
                            word.setContent(mention)
                            word.setMention(true)
                            textWordModelList.add(word)
                        } else if (jsonObject.has("url")) {
                            val hyperlinkModel =
                                Gson().fromJson(
                                    jsonObject.toString(),
                                    HyperlinkModel::class.java
                                )
                            val word = CommentWordModel()
                            word.setContent(hyperlinkModel)
                            // Links are flagged as mentions too; rendering below branches on the
                            // content's type, not on this flag.
                            word.setMention(true)
                            textWordModelList.add(word)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // An array that parses but yields no usable tokens, such as [] or [42], also falls
            // back to descriptionText.
            if (textWordModelList.isNotEmpty()) {
                for (word in textWordModelList) {
                    when (val content = word.getContent()) {
                        is String -> sc.append(content)
                        is MembersModel -> {
                            // The span range runs from the builder length before the append to the
                            // length after it; for example, after plain text "Hi " start is 3, and
                            // a token text of length 5 is covered from 3 to 8.
                            val start = sc.length
                            sc.append(content.getText())
                            val spans: Array<Any> = arrayOf(
                                TypefaceSpan(boldTypeface),
                                UserNameClickableSpan(activity, content)
                            )
                            for (span in spans) {
                                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text
                                // is later inserted at either edge of the token.
                                sc.setSpan(
                                    span,
                                    start,
                                    sc.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                        is CommunityModel -> {
                            val start = sc.length
                            sc.append(content.getText())
                            val spans: Array<Any> = arrayOf(
                                TypefaceSpan(boldTypeface),
                                CommunityNameClickableSpan(activity, content)
                            )
                            for (span in spans) {
                                sc.setSpan(
                                    span,
                                    start,
                                    sc.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                        is HyperlinkModel -> {
                            // Links get the same bold styling as mentions; only the clickable span
                            // type differs, and all three send their model to the same listener.
                            val start = sc.length
                            sc.append(content.getText())
                            val spans: Array<Any> = arrayOf(
                                TypefaceSpan(boldTypeface),
                                HyperlinkClickableSpan(activity, content)
                            )
                            for (span in spans) {
                                sc.setSpan(
                                    span,
                                    start,
                                    sc.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    }
                }
            } else {
                sc.append(descriptionText)
            }
            // Set as SPANNABLE so the attached spans stay in the stored text and can be found when
            // a touch is handled.
            setText(sc, TextView.BufferType.SPANNABLE)

            if (mentionClickable) {
                // A ClickableSpan receives taps only through a movement method such as
                // LinkMovementMethod; the transparent highlight hides the colored block that would
                // otherwise mark a pressed token.
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = Color.TRANSPARENT
                isClickable = true
            }
        } else {
            text = ""
        }
    }

    /**
     * Inner so that onClick reads the view's current mentionClickListener; the listener receives
     * the MembersModel as an untyped value and must check its type.
     */
    inner class UserNameClickableSpan(
        mContext: Activity,
        private val model: MembersModel
    ) : ClickableSpan() {

        override fun onClick(textView: View) {
            mentionClickListener?.invoke(model)
        }

        /**
         * Because super is not called, the token keeps the text's own color instead of the link
         * color, and no underline is drawn.
         */
        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.isUnderlineText = false
        }
    }

    /**
     * Works like the member span but passes a CommunityModel to the listener.
     */
    inner class CommunityNameClickableSpan(
        mContext: Activity,
        private val model: CommunityModel
    ) : ClickableSpan() {

        override fun onClick(textView: View) {
            mentionClickListener?.invoke(model)
        }

        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.isUnderlineText = false
        }
    }

    inner class HyperlinkClickableSpan(
        val context: Activity,
        private val model: HyperlinkModel
    ) : ClickableSpan() {
        /**
         * Only forwards the HyperlinkModel to the listener; nothing here opens the link itself.
         */
        override fun onClick(textView: View) {
            mentionClickListener?.invoke(model)
        }

        /**
         * Same drawing rule as the other spans: own text color, no underline.
         */
        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.isUnderlineText = false
        }
    }
}
