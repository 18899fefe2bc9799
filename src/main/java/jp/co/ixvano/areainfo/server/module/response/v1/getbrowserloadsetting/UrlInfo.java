/*
 * One measurement target: its display name, URL, user-agent and whether a JWT is attached when
 * loading it. It extends BaseResponse but declares no constructor, so only the inherited
 * no-argument path is used.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getbrowserloadsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class UrlInfo extends BaseResponse {

    private Boolean isAuth; // ブラウザ読み込み時にJWTを付加するか否か

    private String name; // 計測名称

    private String ua; // user-agent

    private String url; // 計測するURL

    /**
     * Returns a Boolean that is null until setIsAuth is called, so unboxing it directly can throw.
     */
    public Boolean getIsAuth() {
        return isAuth;
    }

    public String getName() {
        return name;
    }

    public String getUa() {
        return ua;
    }

    public String getUrl() {
        return url;
    }

    public void setIsAuth(Boolean isAuth) {
        this.isAuth = isAuth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setUrl(String url) {
        this.url = url;
    }




}
