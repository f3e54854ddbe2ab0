/*
 * Applies fixed sampling and output-length settings to a GenerationConfig builder; as a Function1
 * it can be passed where a builder block is expected.
 */
package com.renrolin.simplenotepad.activities

import com.google.ai.client.generativeai.type.GenerationConfig

object AiGenerationConfig : Function1<GenerationConfig.Builder, Unit> {
    override fun invoke(builder: GenerationConfig.Builder) {
            builder.temperature = 0.9f
            builder.topK = 1
            builder.topP = 1f
            builder.maxOutputTokens = 2048
    }
}
