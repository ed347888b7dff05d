package com.lanmedor.sdk.ui.activity

/** Started by the feeds/deep links with extras; shown as a plain screen (see [PlainScreenActivity]). */
class LoopQuestionAnswerActivity : PlainScreenActivity("Questions")
