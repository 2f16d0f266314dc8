package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 *
 * This is a class validator for validating Service properties.
 *
 */
public class ValidServiceValidator implements ConstraintValidator<ValidService, Map<Integer, Service>> {
    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidServiceValidator.class);
    private static final Integer SERVICE_ID_MINIMUM = 1;
    private static final Integer SERVICE_ID_MAXIMUM = 6;
    private static final Integer ATTRIBUTES_MINIMUM = 1;
    private static final Integer ATTRIBUTES_MAXIMUM = 10;

    @Override
    public void initialize(ValidService constraintAnnotation) {
        // overridden method
    }

    @Override
    public boolean isValid(final Map<Integer, Service> serviceMap, final ConstraintValidatorContext context) {
        context.disableDefaultConstraintViolation();

        final boolean validKeys = isKeysValid(serviceMap, context);
        final boolean validCategories = isCategoriesValid(serviceMap, context);
        final boolean validAttributes = isValidAttributes(serviceMap, context);
        final boolean hasNoDuplicateServices = containsDuplicateServices(serviceMap, context);

        return validKeys && validCategories && validAttributes && hasNoDuplicateServices;
    }

    /**
     * This method validates the service Id passed for the key values of service Map.
     *
     * @param serviceMap
     * @return boolean value
     */
    public boolean isKeysValid(final Map<Integer, Service> serviceMap, final ConstraintValidatorContext context) {
        final String methodName = "isKeysValid";

        if (serviceMap != null && serviceMap.size() <= SERVICE_ID_MAXIMUM) {

            final Set<Integer> keySet = serviceMap.keySet();

            for (final Integer key : keySet) {
                if ((key < SERVICE_ID_MINIMUM) || (key > SERVICE_ID_MAXIMUM)) {
                    LOG.error(methodName, "", "Invalid ServiceId : {} in the serviceMap. Allowable service IDs are in the range 1 to 6 ", key);
                    context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidService.serviceId}")
                            .addConstraintViolation();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This method checks for null or empty categories in the Attributes map.
     *
     * @param serviceMap
     * @return true or false
     */

    public boolean isCategoriesValid(final Map<Integer, Service> serviceMap, final ConstraintValidatorContext context) {
        final String methodName = "isCategoriesValid";
        if (serviceMap != null) {
            final Collection<Service> serviceValues = serviceMap.values();
            for (final Service service : serviceValues) {
                if (service != null && service.getAttributes() != null) {
                    final Set<String> categories = service.getAttributes().keySet();
                    for (final String categoryName : categories) {
                        if (categoryName == null || categoryName.trim().isEmpty()) {
                            final String errorMessage = String.format("keys can not be null or empty in a attributes Map.%s",
                                    service.getAttributes());
                            LOG.error(methodName, "", errorMessage);
                            context.buildConstraintViolationWithTemplate(escapeMessageTemplate(errorMessage)).addConstraintViolation();
                            return false;
                        }
                    }
                }

            }
        }
        return true;
    }

    /**
     * <p>
     * This method checks for the attributes if Atleast 1 is available and at Max is 10.
     * </p>
     *
     * @param serviceMap
     * @return boolean valid or invalid
     */
    public boolean isValidAttributes(final Map<Integer, Service> serviceMap, final ConstraintValidatorContext context) {
        final String methodName = "isAttrbutesAvailable";
        if (serviceMap != null) {
            final Collection<Service> services = serviceMap.values();
            for (final Service service : services) {
                if (service != null) {
                    final Map<String, List<String>> attributes = service.getAttributes();
                    if (attributes != null) {

                        final int totalNumberOfAttributes = getTotalNumberOfAttributes(attributes);
                        final int numberOfChannelAttributes = getNumberOfChannelAttributes(attributes);

                        if (totalNumberOfAttributes < ATTRIBUTES_MINIMUM || totalNumberOfAttributes > ATTRIBUTES_MAXIMUM) {
                            LOG.error(methodName, "", "There must be at least {} and at most {} attributes in the map", ATTRIBUTES_MINIMUM,
                                    ATTRIBUTES_MAXIMUM);
                            context.buildConstraintViolationWithTemplate(
                                    "{com.jaltatia.ingensg.ce.wa.imrest.common.model.validation.constraints.ValidService.attributes.totalCount}")
                                    .addConstraintViolation();
                            return false;
                        } else {

                            // this check is mandatory as channel can have only one value.
                            // channel : [chat] with two chats will be like channel: [chat, chat]

                            if (numberOfChannelAttributes > 1) {
                                LOG.error(methodName, "", "Channel attribute can not be duplicated in attributes map : {}", service);
                                context.buildConstraintViolationWithTemplate(
                                        "{com.jaltatia.ingensg.ce.wa.imrest.common.model.validation.constraints.ValidService.attributes.duplicateChannels}")
                                        .addConstraintViolation();
                                return false;
                            }

                            // this is a special check that checks for any null or empty values in the list.
                            // eg: channel:[chat,"",null], etc.
                            final Set<Entry<String, List<String>>> entrySet = attributes.entrySet();

                            for (final Map.Entry<String, List<String>> attributeEntry : entrySet) {
                                final String attributeName = attributeEntry.getKey();
                                final List<String> attributesList = attributeEntry.getValue();
                                for (final String attributeValue : attributesList) {
                                    if (attributeValue == null || attributeValue.trim().isEmpty()) {
                                        final String errorMessage = String.format(
                                                "attribute list for the attribute %s has an empty/null value. %s",
                                                attributeName, attributesList);
                                        LOG.error(methodName, "", errorMessage);
                                        context.buildConstraintViolationWithTemplate(escapeMessageTemplate(errorMessage)).addConstraintViolation();
                                        return false;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Escapes the characters that have a special meaning in a message template so the text is shown literally.
     *
     * @param message
     * @return escaped message
     */
    private static String escapeMessageTemplate(final String message) {
        return message.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
    }

    /**
     * A case in-sensitive check on the key of the 'attributes' map and calculates the total number channel attributes if any
     *
     * @param attributes
     */
    private int getNumberOfChannelAttributes(final Map<String, List<String>> attributes) {
        int numberOfChannelAttributes = 0;

        // calculate total number of 'channel' attributes if any
        final Set<Entry<String, List<String>>> entries = attributes.entrySet();
        for (final Entry<String, List<String>> category : entries) {

            if (category.getKey().equalsIgnoreCase("channel")) {
                numberOfChannelAttributes = category.getValue().size();
            }
        }
        return numberOfChannelAttributes;
    }

    /**
     * retrieves the total number of values in the 'attributes' list.
     *
     * @param attributes
     */
    private int getTotalNumberOfAttributes(final Map<String, List<String>> attributes) {
        int totalNumberOfAttributes = 0;

        // calculate total number of values for each 'attribute' category.
        final Set<Entry<String, List<String>>> entries = attributes.entrySet();
        for (final Entry<String, List<String>> category : entries) {
            totalNumberOfAttributes += category.getValue().size();
        }
        return totalNumberOfAttributes;
    }

    private void processServiceElements(final List<Integer> duplicateServices, final Service service1,
            final Integer serviceId1, final Service service2, final Integer serviceId2) {
        final String methodName = "processServiceElements";
        // Duplicate if both have the same attributes and the same resource count, whether set or null.
                    final boolean sameServices = isSameAttributes(service1, service2)
                            && isSameResourceCount(service1, service2);
                    if (sameServices) {
                        LOG.warn(methodName, "", "services {} and {} are duplicates.", serviceId1, serviceId2);
            if (!duplicateServices.contains(serviceId1)) {
                duplicateServices.add(serviceId1);
                        }
            if (!duplicateServices.contains(serviceId2)) {
                duplicateServices.add(serviceId2);
                        }
                    } else {
                        LOG.debug(methodName, "", "services {} and {} are not duplicates.", serviceId1, serviceId2);
                    }
                }

    /**
     * Compares the given service map for possible duplicated entries. If services have same attributes and resource count
     *
     * Each service is compared with every other service and a unique list of duplicates is prepared.
     *
     * @param serviceMap
     * @return List of duplicated services in it.
     */
    private List<Integer> compareServices(final Map<Integer, Service> serviceMap) {
        final String methodName = "compareServices";
        final List<Integer> duplicateServices = new ArrayList<>();

        if (serviceMap != null) {
            final Set<Entry<Integer, Service>> serviceEntries = serviceMap.entrySet();

            // compare each service with other services.
            for (final Entry<Integer, Service> serviceEntry : serviceEntries) {
                final Integer serviceId1 = serviceEntry.getKey();
                final Service service1 = serviceEntry.getValue();


                for (final Entry<Integer, Service> serviceToCheck : serviceEntries) {
                    final Integer serviceId2 = serviceToCheck.getKey();
                    final Service service2 = serviceToCheck.getValue();
                    LOG.debug(methodName, "", "comparing two services: {} and {}", serviceId1, serviceId2);

                    if (service1 != null && service2 != null && !serviceId1.equals(serviceToCheck.getKey())) {
                        processServiceElements(duplicateServices, service1, serviceId1, service2, serviceId2);
                    } else {
                        LOG.debug(methodName, "", "same service or a service in comparission is null. need not check. {}, {}",serviceId1,serviceId2);
                    }
                }

            }
        }
        return duplicateServices;
    }

    /**
     * checks whether the serviceMap contains duplicated or not.
     *
     * @param serviceMap
     * @param context
     * @return true if not duplicated false otherwise.
     */
    public boolean containsDuplicateServices(final Map<Integer, Service> serviceMap, final ConstraintValidatorContext context) {
        final String methodName = "containsDuplicateServices";

        // compare service in serviceMap
        final List<Integer> duplicateServices = compareServices(serviceMap);
        if (duplicateServices.size() > 0) {
            // prepare error message
            final String errorMessage = createDuplicateErrorMessage(duplicateServices);
            LOG.error(methodName, "", errorMessage + " : {}", serviceMap);
            context.buildConstraintViolationWithTemplate(errorMessage).addConstraintViolation();
            return false;
        }
        return true;
    }

    /**
     * compare two services as/not same.
     *
     * Two services found to be same if the they have same attributes.
     *
     * @param service1
     * @param service2
     * @return
     */
    private boolean isSameAttributes(final Service service1, final Service service2) {
        boolean isSameAttributes = false;
        final Map<String, List<String>> attributes1 = service1.getAttributes();
        final Map<String, List<String>> attributes2 = service2.getAttributes();
        if (attributes1 != null && attributes2 != null) {
            // sort the lists to compare two lists of same values but in different order as same
            for (final List<String> val : attributes1.values()) {
                Collections.sort(val, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            }
            for (final List<String> val : attributes2.values()) {
                Collections.sort(val, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            }
            isSameAttributes = attributes1.equals(attributes2);
        }
        return isSameAttributes;
    }

    /**
     * Compares the resource count of given two services as/not same.
     *
     * @param service1
     * @param service2
     * @return
     */
    private boolean isSameResourceCount(final Service service1, final Service service2) {
        boolean isSameResourceCount = false;
        if (service1.getResourceCount() == null && service2.getResourceCount() == null) {
            isSameResourceCount = true;
        } else if (service1.getResourceCount() != null && service2.getResourceCount() != null) {
            isSameResourceCount = service1.getResourceCount().equals(service2.getResourceCount());
        }
        return isSameResourceCount;
    }

    /**
     * prepares error message about services with duplication.
     *
     * @param duplicateServices
     * @return
     */
    public static String createDuplicateErrorMessage(final List<Integer> duplicateServices) {
        final StringBuilder errorMessageBuilder = new StringBuilder("ServiceMap contains duplicate services. services with Ids ");

        int index = 0;
        for (final Integer serviceId : duplicateServices) {

            if (index > 0) {
                if (index < duplicateServices.size() - 1) {
                    errorMessageBuilder.append(" , ");
                } else if (index == duplicateServices.size() - 1) {
                    errorMessageBuilder.append(" and ");
                }
            }
            errorMessageBuilder.append(serviceId);
            index++;
        }
        errorMessageBuilder.append(" are duplicates");
        return errorMessageBuilder.toString();
    }
}
