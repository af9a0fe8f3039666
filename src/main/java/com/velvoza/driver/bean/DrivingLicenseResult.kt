package com.velvoza.driver.bean

/**
 * OCR result of a driving licence; words_result.date.words is the first-issue date as "yyyyMMdd".
 */
data class DrivingLicenseResult(val words_result: WordsResult) {
    /**
     * Only the date field is mapped; Gson ignores the other OCR fields under words_result.
     */
    data class WordsResult(val date: Word)

    data class Word(val words: String)
}
