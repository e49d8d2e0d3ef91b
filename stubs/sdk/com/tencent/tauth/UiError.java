// Stand-in for the QQ open SDK's UiError (plain: no QQ app here; the stand-ins never report one)
package com.tencent.tauth;

public class UiError {
}
