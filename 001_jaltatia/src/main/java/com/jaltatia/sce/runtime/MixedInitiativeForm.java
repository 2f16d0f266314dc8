package com.jaltatia.sce.runtime;

/**
 * A form whose fields may be filled in any order from one utterance. It is
 * rendered as a Form; the generators get it in mixedInitiativeFormBegin/End.
 */
public class MixedInitiativeForm extends Form {
}
