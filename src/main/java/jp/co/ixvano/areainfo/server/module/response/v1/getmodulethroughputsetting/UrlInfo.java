/*
 * Holds one entry of the downlink or uplink URL lists used by both the v1 throughput response and
 * the v2 ModuleThroughputSetting. Each entry is a target URL together with an ACL, an access key
 * ID, a key name, a policy and a signature, all kept as plain strings. Because it extends
 * BaseResponse, each entry also carries whatever status fields BaseResponse declares.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getmodulethroughputsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class UrlInfo extends BaseResponse {

    /**
     * ACL
     */
    private String acl;
    /**
     * AWSアクセスキーID
     */
    private String awsAccessKeyId;
    /**
     * KeyName
     */
    private String keyName;
    /**
     * Policy
     */
    private String policy;
    /**
     * Signature
     */
    private String signature;
    /**
     * URL
     */
    private String url;

    /**
     * Forwards the return code and message to BaseResponse; all six string fields stay null until
     * they are set.
     */
    public UrlInfo(int returnCode, String message) {
        super(returnCode, message);
    }

    public UrlInfo() {
    }

    public String getAcl() {
        return acl;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getUrl() {
        return url;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public void setAwsAccessKeyId(String awsAccessKeyId) {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
