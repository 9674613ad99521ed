package com.usercentrics.gpp.core.errors

/** A section string that is not base64url or is shorter than the section's layout. */
class GppDecodingError(message: String) : Exception(message)

/** A field the section doesn't have, or a value that doesn't fit the field. */
class GppFieldError(message: String) : Exception(message)
