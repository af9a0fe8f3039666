/*
 * Holds the fields of a refresh token response, every one nullable, with no logic of its own.
 */
package com.velvoza.driver.bean

data class RefreshToken(
        val access_token: String?,
        val create_on: String?,
        val expires_in: Int?,
        val grant_type: String?,
        val jti: String?,
        val refresh_token: String?,
        val scope: String?,
        val token_type: String?
)
