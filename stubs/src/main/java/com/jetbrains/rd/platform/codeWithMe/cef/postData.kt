// Stand-in for the IDE host: the bytes of a browser request's post data.
package com.jetbrains.rd.platform.codeWithMe.cef

import org.cef.network.CefPostData
import org.cef.network.CefPostDataElement
import java.io.ByteArrayOutputStream
import java.util.Vector

/** The bytes of every element of [postData] one after another; null when there is no post data. */
fun asByteArray(postData: CefPostData?): ByteArray? {
  if (postData == null) return null
  val elements = Vector<CefPostDataElement>()
  postData.getElements(elements)
  val out = ByteArrayOutputStream()
  for (element in elements) {
    val bytes = ByteArray(element.bytesCount)
    out.write(bytes, 0, element.getBytes(bytes.size, bytes))
  }
  return out.toByteArray()
}
