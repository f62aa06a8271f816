/*
 * Names the two case kinds, BD and RD.
 */
package app.data.model

enum class CaseKind { BD, RD }
