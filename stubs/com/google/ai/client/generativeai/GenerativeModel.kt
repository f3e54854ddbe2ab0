// Stand-in for Google's generative AI client (no registry here serves it): plain, no model and no
// network. Its reply is computed from the prompt it gets: the text after the prompt's first blank
// line is the note; a prompt asking for a title gets the note's first words, any other its first
// sentence. It checks no key.
package com.google.ai.client.generativeai

import com.google.ai.client.generativeai.type.GenerateContentResponse
import com.google.ai.client.generativeai.type.GenerationConfig

class GenerativeModel(val modelName: String, val apiKey: String, val generationConfig: GenerationConfig? = null) {
    suspend fun generateContent(prompt: String): GenerateContentResponse {
        val instruction = prompt.substringBefore("\n\n")
        val note = prompt.substringAfter("\n\n").trim()
        val reply = if (instruction.contains("title", ignoreCase = true)) {
            // A title reply here is at most the note's first five words.
            note.split(Regex("\\s+")).take(5).joinToString(" ")
        } else {
            note.split(Regex("(?<=[.!?])\\s")).first()
        }
        return GenerateContentResponse(reply)
    }
}
