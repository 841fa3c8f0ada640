/*
 * Holds one account's sign-in details, lock state, role, status, per-category counters and
 * identity as a mutable bean whose only logic is field access and a text summary. Fields start
 * with defaults: credential type API_KEY, unlocked, status "ACTIVE" and every counter at zero. The
 * no-argument constructor keeps these defaults and setters fill the rest in any order. The
 * all-arguments constructor instead assigns all twenty-four fields from its parameters, replacing
 * each default. Nothing checks that the populated credential fields match the credential type.
 */
package com.renbedex.bulkDownloadTool.vo;

public class AccountVo {
    /**
     * Defaults to API_KEY only through the field initializer, so an object made with the
     * no-argument constructor reports API_KEY even if no key was ever set.
     */
    private CredentialType credentialType = CredentialType.API_KEY;
    //credential Information
    private String credential;
    /**
     * Stored separately from credential and from the username/password pair; the class does not
     * clear the others when one is set.
     */
    private String apiKey;
    private String username;
    private String password;

    /**
     * Kept alongside the other credential fields but left out of toString.
     */
    private String client_id;
    private String client_secret;
    /**
     * Boxed Boolean: the setter accepts null, and a caller that unboxes getIsLocked() into a
     * boolean would then get a NullPointerException.
     */
    private Boolean isLocked = false;

    private String role;
    /**
     * Free-form text; any string, including null, is accepted by the setter and the constructor.
     */
    private String status="ACTIVE";

    /**
     * Usage counters default to zero and are independent of the numOf counters below; no setter
     * rejects negative values or links the two groups.
     */
    private int usageSent = 0;
    private int usageCompleted = 0;
    private int usageDrafts = 0;
    private int usageArchived = 0;
    private int usageTrashed = 0;

    private int numOfSent = 0;
    private int numOfCompleted = 0;
    private int numOfDrafts = 0;
    private int numOfArchived = 0;
    private int numOfTrashed = 0;

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Three kinds of credential; the enum only labels which kind applies and does not itself
     * select or validate a field.
     */
    public enum CredentialType{
        API_KEY,
        CREDENTIAL,
        API_TOKEN
    }

    /**
     * Summarises only the credential type and the four credential strings; client fields, lock
     * state, counters and identity are omitted.
     */
    @Override
    public String toString() {
        return "AccountVo [credentialType=" + credentialType + ", credential=" + credential + ", apiKey=" + apiKey
                + ", username=" + username + ", password=" + password + "]";
    }

    public CredentialType getCredentialType() {
        return credentialType;
    }

    public String getCredential() {
        return credential;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public Boolean getIsLocked() {
        return isLocked;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public int getUsageSent() {
        return usageSent;
    }

    public int getUsageCompleted() {
        return usageCompleted;
    }

    public int getUsageDrafts() {
        return usageDrafts;
    }

    public int getUsageArchived() {
        return usageArchived;
    }

    public int getUsageTrashed() {
        return usageTrashed;
    }

    public int getNumOfSent() {
        return numOfSent;
    }

    public int getNumOfCompleted() {
        return numOfCompleted;
    }

    public int getNumOfDrafts() {
        return numOfDrafts;
    }

    public int getNumOfArchived() {
        return numOfArchived;
    }

    public int getNumOfTrashed() {
        return numOfTrashed;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setCredentialType(CredentialType credentialType) {
        this.credentialType = credentialType;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsageSent(int usageSent) {
        this.usageSent = usageSent;
    }

    public void setUsageCompleted(int usageCompleted) {
        this.usageCompleted = usageCompleted;
    }

    public void setUsageDrafts(int usageDrafts) {
        this.usageDrafts = usageDrafts;
    }

    public void setUsageArchived(int usageArchived) {
        this.usageArchived = usageArchived;
    }

    public void setUsageTrashed(int usageTrashed) {
        this.usageTrashed = usageTrashed;
    }

    public void setNumOfSent(int numOfSent) {
        this.numOfSent = numOfSent;
    }

    public void setNumOfCompleted(int numOfCompleted) {
        this.numOfCompleted = numOfCompleted;
    }

    public void setNumOfDrafts(int numOfDrafts) {
        this.numOfDrafts = numOfDrafts;
    }

    public void setNumOfArchived(int numOfArchived) {
        this.numOfArchived = numOfArchived;
    }

    public void setNumOfTrashed(int numOfTrashed) {
        this.numOfTrashed = numOfTrashed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Assigns every field positionally from the arguments, so a null status or isLocked passed
     * here replaces the "ACTIVE" and false defaults rather than falling back to them.
     */
    public AccountVo(CredentialType credentialType, String credential, String apiKey, String username, String password,
                     String client_id, String client_secret, Boolean isLocked, String role, String status, int usageSent,
                     int usageCompleted, int usageDrafts, int usageArchived, int usageTrashed, int numOfSent,
                     int numOfCompleted, int numOfDrafts, int numOfArchived, int numOfTrashed, String id,
                     String firstName, String lastName, String email) {
        super();
        this.credentialType = credentialType;
        this.credential = credential;
        this.apiKey = apiKey;
        this.username = username;
        this.password = password;
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.isLocked = isLocked;
        this.role = role;
        this.status = status;
        this.usageSent = usageSent;
        this.usageCompleted = usageCompleted;
        this.usageDrafts = usageDrafts;
        this.usageArchived = usageArchived;
        this.usageTrashed = usageTrashed;
        this.numOfSent = numOfSent;
        this.numOfCompleted = numOfCompleted;
        this.numOfDrafts = numOfDrafts;
        this.numOfArchived = numOfArchived;
        this.numOfTrashed = numOfTrashed;
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    /**
     * Leaves every field at its initializer default until setters are called.
     */
    public AccountVo() {
    }


}
