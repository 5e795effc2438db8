/*
 * An enum of resume causes, with USER as its sole constant.
 */
package app.service

enum class ResumeReason {
    USER,
}
