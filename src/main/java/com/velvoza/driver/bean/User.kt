/*
 * Holds an access-token grant with refresh token, expiry and scope, and nests Current for the
 * account; every property is nullable.
 */
package com.velvoza.driver.bean

data class User(
    val access_token: String?,
    val client_id: String?,
    val create_on: String?,
    val current: Current?,
    val expires_in: Int?,
    val grant_type: String?,
    val jti: String?,
    val refresh_token: String?,
    val scope: String?,
    val token_type: String?
) {
    /**
     * Account flags and profile; email alone is typed Any?, so it takes a value of any type.
     */
    data class Current(
        val accountNonExpired: Boolean?,
        val accountNonLocked: Boolean?,
        val avatar: String?,
        val createOn: String?,
        val credentialsNonExpired: Boolean?,
        val email: Any?,
        val enabled: Boolean?,
        val id: Int?,
        val nick: String?,
        val phone: String?,
        val superuser: Boolean?,
        val username: String?
    )
}
