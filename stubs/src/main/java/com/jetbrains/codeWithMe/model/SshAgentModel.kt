// Stand-in for the IDE host: the protocol model of ssh agent requests that the host forwards to a client's agent.
package com.jetbrains.codeWithMe.model

/** The process on the host that asked the agent, as far as it is known. */
data class RequesterProcessInfo(val user: String?, val pid: Long?)

class RequestIdentitiesArg(val requesterProcessInfo: RequesterProcessInfo?)

/** A key of the agent: its public key blob and comment, as ssh strings' contents. */
class SshAgentIdentity(val keyBlob: ByteArray, val keyComment: ByteArray) {
  operator fun component1(): ByteArray = keyBlob
  operator fun component2(): ByteArray = keyComment
}

class SignRequestArg(val publicKeyBlob: ByteArray, val data: ByteArray, val flags: UInt,
                     val requesterProcessInfo: RequesterProcessInfo?, val destinationHost: String?)

sealed class SignRequestResult

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()

class FailureSignRequestResult(val reason: String?) : SignRequestResult()
