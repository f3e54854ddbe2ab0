// Stand-in for the generative AI client's generation settings and response.
package com.google.ai.client.generativeai.type

class GenerationConfig private constructor(val temperature: Float?, val topK: Int?, val topP: Float?, val maxOutputTokens: Int?) {
    class Builder {
        @JvmField var temperature: Float? = null
        @JvmField var topK: Int? = null
        @JvmField var topP: Float? = null
        @JvmField var maxOutputTokens: Int? = null
        fun build() = GenerationConfig(temperature, topK, topP, maxOutputTokens)
    }
}

fun generationConfig(init: GenerationConfig.Builder.() -> Unit): GenerationConfig =
    GenerationConfig.Builder().apply(init).build()

/**
 * Text is stored directly; the real response derives it from candidates.
 */
class GenerateContentResponse internal constructor(val text: String?)
