/*
 * Enumerates three answers to a prompt: negative, not now, positive.
 */
package app.ui

enum class PromptResponse {
    NEGATIVE, NOT_NOW, POSITIVE
}
