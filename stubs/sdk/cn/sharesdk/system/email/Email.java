// Stands in for ShareSDK's email platform: only its name.
package cn.sharesdk.system.email;

public class Email {

	public static final String NAME = "Email";
}
