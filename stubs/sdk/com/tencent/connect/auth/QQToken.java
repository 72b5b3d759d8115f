// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken): the app's QQ session token.
// No QQ session is ever opened here, so it carries nothing.
package com.tencent.connect.auth;

public class QQToken {
}
