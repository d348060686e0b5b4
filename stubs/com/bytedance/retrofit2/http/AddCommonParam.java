// Stand-in for the game SDK's retrofit2 @AddCommonParam: on a boolean parameter; when true, the app log's
// common params (NetUtil.putCommonParams) are added to the query.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface AddCommonParam {
}
