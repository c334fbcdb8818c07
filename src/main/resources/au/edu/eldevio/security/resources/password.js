/*
 * Password strength feedback: while the new password is typed, a short word
 * describing its strength is written into the password_feedback element.
 * The page may load this script twice, so it sets itself up only once.
 */
(function () {
	var input = document.getElementById('new_password');
	var feedback = document.getElementById('password_feedback');
	if (!input || !feedback || window.passwordFeedbackLoaded) {
		return;
	}
	window.passwordFeedbackLoaded = true;

	function strength(password) {
		if (password.length == 0) {
			return '';
		}
		if (password.length < 5) {
			return 'Too short';
		}
		// One point for each kind of character used, and one for a long password.
		var score = 0;
		if (/[a-z]/.test(password)) score++;
		if (/[A-Z]/.test(password)) score++;
		if (/[0-9]/.test(password)) score++;
		if (/[^a-zA-Z0-9]/.test(password)) score++;
		if (password.length >= 10) score++;
		if (score <= 2) {
			return 'Weak';
		}
		if (score == 3) {
			return 'Medium';
		}
		return 'Strong';
	}

	input.onkeyup = function () {
		feedback.innerHTML = strength(input.value);
	};
})();
