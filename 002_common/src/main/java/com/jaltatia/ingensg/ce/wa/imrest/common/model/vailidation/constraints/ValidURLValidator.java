/*
 * Bean Validation calls isValid for each value marked with ValidURL. The string is parsed with
 * java.net.URI and passes only when its scheme is http or https, in any letter case, and a host
 * was parsed.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.net.URI;
import java.net.URISyntaxException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates that a URL, when given, is an absolute http or https URL naming a host. A missing URL is left to
 * {@code @NotNull}.
 */
public class ValidURLValidator implements ConstraintValidator<ValidURL, String> {

    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidURLValidator.class);

    @Override
    public void initialize(ValidURL constraintAnnotation) {
    }

    @Override
    public boolean isValid(String url, ConstraintValidatorContext context) {
        if (null == url) {
            return true;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null) {
                return true;
            }
        } catch (URISyntaxException e) {
            // A parse failure logs at debug level and then falls through, so every rejection ends
            // with the single error line below.
            LOG.debug("isValid", "", "Unparseable URL {}: {}", url, e.getMessage());
        }
        LOG.error("isValid", "", "Invalid URL {}", url);
        return false;
    }
}
