// Stand-in for Branch's BranchError: the stand-in session never fails.
package io.branch.referral;

public class BranchError {
}
