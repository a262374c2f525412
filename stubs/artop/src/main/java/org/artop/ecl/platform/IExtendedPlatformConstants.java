/* Stand-in for Artop's IExtendedPlatformConstants: the job family of model loading jobs. */
package org.artop.ecl.platform;

public interface IExtendedPlatformConstants {

	Object FAMILY_MODEL_LOADING = "org.artop.ecl.platform.modelLoading";
}
